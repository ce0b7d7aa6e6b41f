/*
 * Maps one tcecreditodeducaocreditodaest row: an embedded key and the reversed amount. Unlike its
 * non-dívida-ativa counterpart it stores a value, and it is typed as
 * EstornoTipoDeducaoDividaAtiva.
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
 * Part of a dívida ativa deduction reversal that falls on a taxpayer credit item.
 */
@Entity
@Table(name = "tcecreditodeducaocreditodaest")
@Getter
@Setter
public class EstornoDeducaoCreditoCreditoDividaAtiva implements EloEntity<EstornoDeducaoCreditoCreditoDividaAtivaId>, EstornoTipoDeducaoDividaAtiva {

    @EmbeddedId
    private EstornoDeducaoCreditoCreditoDividaAtivaId id;

    /**
     * Amount reversed on this credit item.
     */
    private BigDecimal valor;
}
