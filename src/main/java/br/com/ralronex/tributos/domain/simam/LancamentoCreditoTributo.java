/*
 * Maps one tcedebitolanccredito row: a key of launch header and parcel, plus the launched value.
 * These rows are what the header's vlLancamento adds up.
 */
package br.com.ralronex.tributos.domain.simam;

import br.com.ralronex.core.domain.support.EloEntity;

import java.math.BigDecimal;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;

/**
 * Tributo parcel of a credit launch, with the launched value.
 */
@Entity
@Table(name = "tcedebitolanccredito")
@Getter
@Setter
public class LancamentoCreditoTributo implements EloEntity<LancamentoCreditoTributoId> {

    @EmbeddedId
    private LancamentoCreditoTributoId id;

    /**
     * Launched value for this parcel.
     */
    private BigDecimal valor;
}
