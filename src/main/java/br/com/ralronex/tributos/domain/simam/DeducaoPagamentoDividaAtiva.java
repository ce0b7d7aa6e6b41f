/*
 * Maps one tcepagamentodeducaocreditoda row: an embedded composite key plus one decimal amount. It
 * is typed as TipoDeducaoDividaAtiva, so it can be handled with that step's header and links.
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
 * Part of a dívida ativa deduction that comes from a paid tributo parcel.
 */
@Entity
@Table(name = "tcepagamentodeducaocreditoda")
@Getter
@Setter
public class DeducaoPagamentoDividaAtiva implements EloEntity<DeducaoPagamentoDividaAtivaId>, TipoDeducaoDividaAtiva {

    @EmbeddedId
    private DeducaoPagamentoDividaAtivaId id;

    /**
     * Amount taken from the paid parcel; no scale, precision or nullability is declared here.
     */
    private BigDecimal valor;
}
