/*
 * Three lazy entity references form the key, so building one needs the DA header, credit item and
 * parcel entities. @Data compares keys through those entities' equals.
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

import lombok.Data;

/**
 * Key of a DeducaoCreditoCreditoDividaAtiva. All join columns are non-null.
 */
@Data
@Embeddable
public class DeducaoCreditoCreditoDividaAtivaId implements Serializable {

    @ManyToOne(fetch = FetchType.LAZY)
    @JsonIgnore
    @MetaModelIgnore
    @JoinColumn(name = "idTceDeducaoCreditoDA", referencedColumnName = "idTceDeducaoCreditoDA", nullable = false)
    private DeducaoCreditoDividaAtiva deducaoCreditoDividaAtiva;

    /**
     * Same idcreditocontribuinteitem join as in AtualizacaoMonetariaCreditoContribuinteId, with
     * JSON output suppressed.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JsonIgnore
    @MetaModelIgnore
    @JoinColumn(name = "idcreditocontribuinteitem", referencedColumnName = "idcreditocontribuinteitem", nullable = false)
    private CreditoContribuinteItem creditoContribuinteItem;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "iddebitoparcelareceita", referencedColumnName = "iddebitoparcelareceita", nullable = false)
    private DebitoParcelaTributo parcelaTributo;
}
