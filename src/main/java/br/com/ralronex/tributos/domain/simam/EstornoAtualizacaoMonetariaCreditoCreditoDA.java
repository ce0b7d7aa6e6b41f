/*
 * Maps one tcecreditoatualizamonecreddaest row: a composite key and the reversed amount. Through
 * EstornoTipoAtualizacaoMonetariaCreditoDA it is also an EstornoTipoAtualizacaoCredito. The
 * all-argument constructor builds a whole row at once, and the no-argument one serves JPA.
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
 * Part of a dívida ativa monetary update reversal that falls on a taxpayer credit item.
 */
@Entity
@Table(name = "tcecreditoatualizamonecreddaest")
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class EstornoAtualizacaoMonetariaCreditoCreditoDA implements EloEntity<EstornoAtualizacaoMonetariaCreditoCreditoDAId>, EstornoTipoAtualizacaoMonetariaCreditoDA {

    @EmbeddedId
    private EstornoAtualizacaoMonetariaCreditoCreditoDAId id;

    /**
     * Reversed dívida ativa update amount for this credit item.
     */
    private BigDecimal valor;
}
