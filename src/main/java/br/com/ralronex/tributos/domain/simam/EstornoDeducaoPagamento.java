/*
 * Maps one tcepagamentodeducaocreditoest row: an embedded key and the reversed discount amount. It
 * is typed as EstornoTipoDeducaoCredito, alongside the cancellation and credit-item reversal
 * links.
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
 * Part of a deduction reversal that falls on a paid tributo parcel.
 */
@Entity
@Table(name = "tcepagamentodeducaocreditoest")
@Getter
@Setter
public class EstornoDeducaoPagamento implements EloEntity<EstornoDeducaoPagamentoId>, EstornoTipoDeducaoCredito {

    @EmbeddedId
    private EstornoDeducaoPagamentoId id;

    /**
     * Discount amount reversed for this payment.
     */
    private BigDecimal valor;
}
