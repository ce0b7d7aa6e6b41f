/*
 * DA counterpart of DeducaoCancelamento, tied to DeducaoCreditoDividaAtiva instead of
 * DeducaoCredito. Like the other TipoDeducaoDividaAtiva link it has no value-based equals.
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
 * Part of a dívida ativa deduction that comes from a cancelled tributo parcel.
 */
@Entity
@Table(name = "tcecancelamentodeducaocreditoda")
@Getter
@Setter
public class DeducaoCancelamentoDividaAtiva implements EloEntity<DeducaoCancelamentoDividaAtivaId>, TipoDeducaoDividaAtiva {

    @EmbeddedId
    private DeducaoCancelamentoDividaAtivaId id;

    private BigDecimal valor;
}
