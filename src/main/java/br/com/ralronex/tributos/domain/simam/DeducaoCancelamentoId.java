/*
 * Key of a DeducaoCancelamento built from two lazy references: the DeducaoCredito header through
 * idtcededucaocredito, and the cancelled CancelamentoDebitoItem through four required columns.
 * @Data gives value equality over the two references by delegating to their own equals, and
 * @JsonIgnore keeps both out of JSON.
 */
package br.com.ralronex.tributos.domain.simam;

import br.com.ralronex.core.metamodel.annotation.MetaModelIgnore;
import br.com.ralronex.tributos.domain.cancelamento.CancelamentoDebitoItem;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

import javax.persistence.Embeddable;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;

import lombok.Data;

@Data
@Embeddable
public class DeducaoCancelamentoId implements Serializable {

    @ManyToOne(fetch = FetchType.LAZY)
    @JsonIgnore
    @MetaModelIgnore
    @JoinColumn(name = "idtcededucaocredito", referencedColumnName = "idtcededucaocredito", nullable = false)
    private DeducaoCredito deducaoCredito;

    @ManyToOne(fetch = FetchType.LAZY)
    @JsonIgnore
    @MetaModelIgnore
    @JoinColumns({
            // Uses the same four columns as DeducaoCancelamentoDividaAtivaId, so both keys address
            // a cancelled item in the same way.
            @JoinColumn(name = "idDebitoParcelaReceita", referencedColumnName = "idDebitoParcelaReceita", nullable = false),
            @JoinColumn(name = "idCancelamento", referencedColumnName = "idCancelamento", nullable = false),
            @JoinColumn(name = "entidade", referencedColumnName = "entidade", nullable = false),
            @JoinColumn(name = "exercicio", referencedColumnName = "exercicio", nullable = false)
    })
    private CancelamentoDebitoItem cancelamentoDebitoItem;
}
