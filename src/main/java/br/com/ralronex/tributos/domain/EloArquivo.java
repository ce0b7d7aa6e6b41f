/*
 * Entity recording an uploaded file: storage location and identifier taken from the Arquivo the
 * file service returned, plus upload name, type, size, content hash, uploader and module. The from
 * factory builds a new record out of the upload and the stored Arquivo, and the caller computes
 * the hash beforehand.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.arquivos.domain.Arquivo;
import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;

import java.io.Serializable;
import java.time.LocalDateTime;
import java.util.UUID;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import org.springframework.web.multipart.MultipartFile;

/**
 * Record of a file kept in the file service: where it is stored (fullPath), what was uploaded and
 * by whom.
 */
@Entity
@Table(name = "ELOARQUIVO")
@Getter
@Setter
@EqualsAndHashCode(of = "id")
@ToString
public class EloArquivo implements EloEntity<Long>, Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @EloSequence(sequenceName = "S_ELOARQUIVO_ID", applyOnMerge = true)
    private Long id;

    /**
     * Identifier of the stored Arquivo, separate from this record's own sequence id.
     */
    private UUID idArquivo;

    private String fullPath;

    private String nome;

    private String contentType;

    private Long tamanho;

    /**
     * SHA-256 of the content, in hex.
     */
    private String hash;

    /**
     * Uploader's identifier, passed into from by the caller.
     */
    private UUID usuario;

    private LocalDateTime dataCriacao;

    /**
     * Module of the program the file belongs to (its storage key, e.g. "oxy_tributos" for cadastro images).
     */
    private String modulo;

    /**
     * Copies id, path and creation time from the stored Arquivo and name, content type and byte
     * size from the upload, so dataCriacao is the storage time and not the time of this call. It
     * leaves id and modulo unset, so a caller that needs modulo must set it before saving.
     */
    public static EloArquivo from(MultipartFile file, String hash, UUID usuario, Arquivo arquivo) {
        EloArquivo eloArquivo = new EloArquivo();
        eloArquivo.setIdArquivo(arquivo.getId());
        eloArquivo.setFullPath(arquivo.getFullPath());
        eloArquivo.setDataCriacao(arquivo.getDataCriacao());
        eloArquivo.setNome(file.getOriginalFilename());
        eloArquivo.setContentType(file.getContentType());
        eloArquivo.setTamanho(file.getSize());
        eloArquivo.setHash(hash);
        eloArquivo.setUsuario(usuario);
        return eloArquivo;
    }
}
