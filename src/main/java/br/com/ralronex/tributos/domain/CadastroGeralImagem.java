/*
 * Maps one row of tribcadastrogeralimagem, linking an uploaded image to its CadastroGeral and
 * recording the original file name and the user who sent it. The static factory from builds a
 * fresh, unsaved instance from the multipart upload. The key is taken from the stored file's id,
 * so the file must be stored first and that id passed in.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.domain.support.EloEntity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

import org.springframework.web.multipart.MultipartFile;

/**
 * An image file attached to a cadastro. It shares its id with the EloArquivo row that holds the
 * file, so no sequence fills it.
 */
@Entity
@Table(name = "tribcadastrogeralimagem")
@Getter
@Setter
@EqualsAndHashCode(of = "id")
public class CadastroGeralImagem implements EloEntity<Long> {

    @Id
    @Column(name = "idkey")
    private Long id;

    @ManyToOne
    @JoinColumn(name = "TRIBCADASTROGERAL_IDKEY")
    private CadastroGeral cadastroGeral;

    private String nomeArquivo;

    private String usuario;

    /**
     * Reads only the original file name from the upload, not its content. Throws
     * NullPointerException when file is null.
     */
    public static CadastroGeralImagem from(MultipartFile file, CadastroGeral cadastroGeral, String usuario, Long idArquivo) {
        CadastroGeralImagem imagem = new CadastroGeralImagem();
        imagem.setId(idArquivo);
        imagem.setCadastroGeral(cadastroGeral);
        imagem.setNomeArquivo(file.getOriginalFilename());
        imagem.setUsuario(usuario);
        return imagem;
    }
}
