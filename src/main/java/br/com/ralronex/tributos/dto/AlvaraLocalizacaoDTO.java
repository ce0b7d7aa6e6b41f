/*
 * Adds a required licence type to the fields inherited from DocumentoGenericoDTO, and bean
 * validation rejects the object with the given message when tipoAlvara is null.
 */
package br.com.ralronex.tributos.dto;

import br.com.ralronex.tributos.domain.TipoAlvaraLocalizacao;

import javax.validation.constraints.NotNull;

import lombok.Getter;
import lombok.Setter;

/**
 * A location licence to issue for a cadastro mobiliário.
 */
@Getter
@Setter
public class AlvaraLocalizacaoDTO extends DocumentoGenericoDTO {

    @NotNull(message = "Tipo de alvará é obrigatório")
    private TipoAlvaraLocalizacao tipoAlvara;
}
