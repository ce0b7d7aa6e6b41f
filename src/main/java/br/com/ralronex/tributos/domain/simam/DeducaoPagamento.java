/*
 * Maps one tcepagamentodeducaocredito row: an embedded composite key plus one decimal amount. It
 * is typed as TipoDeducaoCredito alongside that step's other link rows.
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
 * Part of a credit deduction that comes from the discount granted when a tributo parcel was paid.
 */
@Entity
@Table(name = "tcepagamentodeducaocredito")
@Getter
@Setter
public class DeducaoPagamento implements EloEntity<DeducaoPagamentoId>, TipoDeducaoCredito {

    @EmbeddedId
    private DeducaoPagamentoId id;

    /**
     * Discount amount for this row; no scale, precision or nullability is declared here.
     */
    private BigDecimal valor;
}
