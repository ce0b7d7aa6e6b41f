/*
 * Embeddable value pairing an EstornoDeducaoCreditoDividaAtiva with one CreditoContribuinteItem
 * and one DebitoParcelaTributo, each through a lazy, non-null single-column join. Lombok builds
 * equals and hashCode from all three links, and Serializable lets the class serve as a composite
 * key.
 */
package br.com.ralronex.tributos.domain.simam;

import br.com.ralronex.core.metamodel.annotation.MetaModelIgnore;
import br.com.ralronex.tributos.domain.CreditoContribuinteItem;
import br.com.ralronex.tributos.domain.DebitoParcelaTributo;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

import javax.persistence.Embeddable;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@EqualsAndHashCode
@ToString
@Getter @Setter
@Embeddable
public class EstornoDeducaoCreditoCreditoDividaAtivaId implements Serializable {

    /**
     * Uses the same join column as EstornoDeducaoCancelamentoDividaAtivaId, so both point at the
     * same EstornoDeducaoCreditoDividaAtiva key.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JsonIgnore
    @MetaModelIgnore
    @JoinColumn(name = "idTceDeducaoCreditoDAEst", referencedColumnName = "idTceDeducaoCreditoDAEst", nullable = false)
    private EstornoDeducaoCreditoDividaAtiva estornoDeducaoCreditoDividaAtiva;

    @ManyToOne(fetch = FetchType.LAZY)
    @JsonIgnore
    @MetaModelIgnore
    @JoinColumn(name = "idcreditocontribuinteitem", referencedColumnName = "idcreditocontribuinteitem", nullable = false)
    private CreditoContribuinteItem creditoContribuinteItem;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "iddebitoparcelareceita", referencedColumnName = "iddebitoparcelareceita", nullable = false)
    private DebitoParcelaTributo parcelaTributo;
}
