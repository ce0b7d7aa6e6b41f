/*
 * Extends the acréscimo calculation base with the id of the parcela tributo, and rebuilds the
 * parcela's composite key from the inherited key fields.
 */
package br.com.ralronex.tributos.dto.dividaativa;

import br.com.ralronex.tributos.domain.DebitoParcelaId;
import br.com.ralronex.tributos.dto.acrescimo.CalculaAcrescimoBaseDTO;

import lombok.Getter;
import lombok.Setter;

/**
 * A tributo of a parcela to inscribe in a dívida ativa book, with its acréscimos at the inscription
 * date.
 */
@Getter
@Setter
public class GeraLivroDebitoParcelaTributoDTO extends CalculaAcrescimoBaseDTO {

    private Long idDebitoParcelaTributo;

    /**
     * Builds a new DebitoParcelaId on every call from the current inherited values, so later
     * setter changes show up in the next key.
     */
    public DebitoParcelaId getDebitoParcelaId() {
        return DebitoParcelaId.builder().entidade(entidade).exercicio(exercicio).tipoCadastro(tipoCadastro).cadastroGeral(cadastroGeral)
                .divida(divida).subDivida(subDivida).parcela(parcela).build();
    }
}
