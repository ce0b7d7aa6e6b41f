/*
 * Maps one tcedebitolanccreditoest row: a key of a credit launch reversal and a parcel, plus the
 * reversed value. Like the inscription reversal row, it implements no step marker interface.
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
 * Tributo parcel whose credit launch is reversed, with the reversed value.
 */
@Entity
@Table(name = "tcedebitolanccreditoest")
@Getter
@Setter
public class EstornoDebitoLancamentoCredito implements EloEntity<EstornoDebitoLancamentoCreditoID> {

    @EmbeddedId
    private EstornoDebitoLancamentoCreditoID id;

    /**
     * Value reversed for this parcel's launch.
     */
    private BigDecimal valor;
}
