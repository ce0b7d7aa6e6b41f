/*
 * Maps one tcecancelamentodeducaocreditodaest row: an embedded key and the reversed amount. Its
 * type is EstornoTipoDeducaoDividaAtiva, which groups it with the other dívida ativa deduction
 * reversal links.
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
 * Part of a dívida ativa deduction reversal that falls on a cancelled tributo parcel.
 */
@Entity
@Table(name = "tcecancelamentodeducaocreditodaest")
@Getter
@Setter
public class EstornoDeducaoCancelamentoDividaAtiva implements EloEntity<EstornoDeducaoCancelamentoDividaAtivaId>, EstornoTipoDeducaoDividaAtiva {

    @EmbeddedId
    private EstornoDeducaoCancelamentoDividaAtivaId id;

    /**
     * Amount reversed for the cancelled parcel.
     */
    private BigDecimal valor;
}
