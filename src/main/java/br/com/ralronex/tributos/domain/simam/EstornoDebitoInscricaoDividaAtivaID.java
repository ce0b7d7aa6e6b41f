/*
 * Forms the key of an inscription reversal's parcel row from two lazy many-to-one associations.
 * Its equals and hashCode are built only from the two private id helpers. The helpers read each
 * entity's id, which avoids comparing whole entities.
 */
package br.com.ralronex.tributos.domain.simam;

import br.com.ralronex.core.metamodel.annotation.MetaModelIgnore;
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

/**
 * Key of an EstornoDebitoInscricaoDividaAtiva. Despite their names both parts are entities.
 * Equality uses their ids only: the reversal's own equals covers all its fields, including its list of
 * these rows, and calling it from here would recurse. The reversal's id column is left to default to
 * its primary key.
 */
@Getter
@Setter
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
@Embeddable
public class EstornoDebitoInscricaoDividaAtivaID implements Serializable {

    /**
     * The join column names no referencedColumnName; the reversal is hidden from JSON and the
     * metamodel.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JsonIgnore
    @MetaModelIgnore
    @JoinColumn(name = "idTceInscCreditoDAEst", nullable = false)
    private EstornoInscricaoCreditoDividaAtiva idTceInscCreditoDAEst;

    /**
     * Parcel join, not hidden from JSON.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "iddebitoparcelareceita", referencedColumnName = "iddebitoparcelareceita", nullable = false)
    private DebitoParcelaTributo idDebitoParcelaReceita;

    /**
     * Returns null while no reversal is set, so two keys with both reversals unset agree on this
     * part.
     */
    @EqualsAndHashCode.Include
    private Long estornoId() {
        return idTceInscCreditoDAEst == null ? null : idTceInscCreditoDAEst.getId();
    }

    @EqualsAndHashCode.Include
    private Long debitoParcelaTributoId() {
        // Example: keys whose parcels both have id 12 and whose reversals both have id 7 are
        // equal, even when they hold distinct entity instances.
        return idDebitoParcelaReceita == null ? null : idDebitoParcelaReceita.getId();
    }
}
