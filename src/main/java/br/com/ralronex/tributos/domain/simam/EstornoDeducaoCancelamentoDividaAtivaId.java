/*
 * Embeddable value that pairs one EstornoDeducaoCreditoDividaAtiva with one CancelamentoDebitoItem
 * through two lazy, non-null many-to-one links. Lombok builds equals and hashCode from both links,
 * and together with Serializable these are what JPA expects of a composite key class. Both links
 * are kept out of JSON output and the metamodel.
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

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@EqualsAndHashCode
@ToString
@Getter @Setter
@Embeddable
public class EstornoDeducaoCancelamentoDividaAtivaId implements Serializable {

    /**
     * A single column with the same name on both sides; nullable=false makes this reference
     * mandatory.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JsonIgnore
    @MetaModelIgnore
    @JoinColumn(name = "idTceDeducaoCreditoDAEst", referencedColumnName = "idTceDeducaoCreditoDAEst", nullable = false)
    private EstornoDeducaoCreditoDividaAtiva estornoDeducaoCreditoDividaAtiva;

    @ManyToOne(fetch = FetchType.LAZY)
    @JsonIgnore
    @MetaModelIgnore
    @JoinColumns({
            // These four columns together must match the referenced columns of
            // CancelamentoDebitoItem, and dropping any one breaks the join.
            @JoinColumn(name = "idDebitoParcelaReceita", referencedColumnName = "idDebitoParcelaReceita", nullable = false),
            @JoinColumn(name = "idCancelamento", referencedColumnName = "idCancelamento", nullable = false),
            @JoinColumn(name = "entidade", referencedColumnName = "entidade", nullable = false),
            @JoinColumn(name = "exercicio", referencedColumnName = "exercicio", nullable = false)
    })
    private CancelamentoDebitoItem cancelamentoDebitoItem;
}
