/*
 * Maps one tcedebitoinsccreditodaest row: an embedded key of reversal and parcel, plus the
 * reversed value. Unlike most link rows in this package, it implements no step marker interface.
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
 * Tributo parcel whose dívida ativa inscription is reversed, with the reversed value.
 */
@Entity
@Table(name = "tcedebitoinsccreditodaest")
@Getter
@Setter
public class EstornoDebitoInscricaoDividaAtiva implements EloEntity<EstornoDebitoInscricaoDividaAtivaID> {

    @EmbeddedId
    private EstornoDebitoInscricaoDividaAtivaID id;

    /**
     * Value reversed for this parcel's inscription.
     */
    private BigDecimal valor;
}
