/*
 * Forms the key of a credit launch reversal's parcel row from two lazy non-null associations.
 * Equality and hash rest on the two id helpers alone, not on the entities' own equals, so keys
 * compare by reversal id and parcel id.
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
 * Key of an EstornoDebitoLancamentoCredito. The first part is the credit launch reversal
 * (tceLancCreditoEst), whatever its name says; EstornoLancamentoCredito maps its rows by
 * "id.idTceInscCreditoDAEst". Equality uses the two ids only, since the reversal's toString lists
 * these rows.
 */
@Getter
@Setter
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
@Embeddable
public class EstornoDebitoLancamentoCreditoID implements Serializable {

    /**
     * Joins to the launch reversal through idtcelanccreditoest. Keep the field name as is, since
     * the reversal's mappedBy path refers to it.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JsonIgnore
    @MetaModelIgnore
    @JoinColumn(name = "idtcelanccreditoest", referencedColumnName = "idtcelanccreditoest", nullable = false)
    private EstornoLancamentoCredito idTceInscCreditoDAEst;

    /**
     * Parcel join, not hidden from JSON.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "iddebitoparcelareceita", referencedColumnName = "iddebitoparcelareceita", nullable = false)
    private DebitoParcelaTributo idDebitoParcelaReceita;

    @EqualsAndHashCode.Include
    private Long estornoId() {
        // Returns null while the reversal is unset, so a freshly built key with neither part set
        // equals another such key.
        return idTceInscCreditoDAEst == null ? null : idTceInscCreditoDAEst.getId();
    }

    @EqualsAndHashCode.Include
    private Long debitoParcelaTributoId() {
        // Example: keys referencing reversal 3 and parcel 40 are equal and share a hash, however
        // the entities were loaded.
        return idDebitoParcelaReceita == null ? null : idDebitoParcelaReceita.getId();
    }
}
