/*
 * Value row linking a DA deduction to a taxpayer credit item and a tributo parcel. It sits beside
 * DeducaoCancelamentoDividaAtiva as a TipoDeducaoDividaAtiva and compares by object identity.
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
 * Part of a dívida ativa deduction that comes from a taxpayer credit item.
 */
@Entity
@Table(name = "tcecreditodeducaocreditoda")
@Getter
@Setter
public class DeducaoCreditoCreditoDividaAtiva implements EloEntity<DeducaoCreditoCreditoDividaAtivaId>, TipoDeducaoDividaAtiva {

    @EmbeddedId
    private DeducaoCreditoCreditoDividaAtivaId id;

    private BigDecimal valor;
}
