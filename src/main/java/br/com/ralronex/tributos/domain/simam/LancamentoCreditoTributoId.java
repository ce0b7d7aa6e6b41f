/*
 * Forms the key of a launch's parcel row from two lazy, non-null many-to-one joins. @Data makes
 * equality compare both referenced entities through their own equals. Only the header is hidden
 * from JSON and the metamodel.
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

import lombok.Data;

@Data
@Embeddable
public class LancamentoCreditoTributoId implements Serializable {

    /**
     * Back-reference to the launch header.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JsonIgnore
    @MetaModelIgnore
    @JoinColumn(name = "idtcelanccredito", referencedColumnName = "idtcelanccredito", nullable = false)
    private LancamentoCredito lancamentoCredito;

    /**
     * Parcel join, serialized with the key.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "iddebitoparcelareceita", referencedColumnName = "iddebitoparcelareceita", nullable = false)
    private DebitoParcelaTributo debitoParcelaTributo;
}
