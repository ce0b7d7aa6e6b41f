/*
 * Request body checked by Bean Validation: the cadastro and the requester are required, the
 * process reference and validity are optional, and the note is capped at 4000 characters.
 */
package br.com.ralronex.tributos.dto;

import br.com.ralronex.tributos.domain.Pessoa;

import java.time.LocalDate;

import javax.validation.constraints.NotNull;

import lombok.Getter;
import lombok.Setter;

import org.hibernate.validator.constraints.Length;

/**
 * A document (alvará) to issue for a cadastro: its requester, the process it was asked in and its
 * validity.
 */
@Getter
@Setter
public class DocumentoGenericoDTO {

    /**
     * GeracaoDocumentoDTO.from does not copy this field; it takes the resolved CadastroGeral as a
     * separate argument.
     */
    @NotNull(message = "Cadastro é obrigatório")
    private Long idCadastro;

    @NotNull(message = "Requerente é obrigatório")
    private Pessoa pessoa;

    private Long exercicioProcesso;

    private Long idProcesso;

    private LocalDate dataValidade;

    @Length(max = 4000)
    private String observacao;
}
