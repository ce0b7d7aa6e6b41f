/*
 * Maps one tceparcelamentoatualizamonecreddaest row: a mixed composite key and the reversed
 * amount. Through EstornoTipoAtualizacaoMonetariaCreditoDA it also counts as an
 * EstornoTipoAtualizacaoCredito. JPA uses the no-argument constructor, and the reversal step can
 * use the all-argument one.
 */
package br.com.ralronex.tributos.domain.simam;

import br.com.ralronex.core.domain.support.EloEntity;

import java.math.BigDecimal;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * Part of a dívida ativa monetary update reversal that falls on an installment agreement parcel.
 */
@Entity
@Table(name = "tceparcelamentoatualizamonecreddaest")
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class EstornoAtualizacaoMonetariaCreditoParcelamentoDA implements EloEntity<EstornoAtualizacaoMonetariaCreditoParcelamentoDAId>, EstornoTipoAtualizacaoMonetariaCreditoDA {

    @EmbeddedId
    private EstornoAtualizacaoMonetariaCreditoParcelamentoDAId id;

    /**
     * Reversed dívida ativa update amount for this installment parcel.
     */
    private BigDecimal valor;
}
