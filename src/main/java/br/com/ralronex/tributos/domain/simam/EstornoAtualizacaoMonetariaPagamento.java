/*
 * Maps one tcepagamentoatualizamonecredest row: an embedded key linking a credit update reversal
 * to a parcel payment, and the reversed amount. It is typed as EstornoTipoAtualizacaoCredito.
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
 * Part of a credit update reversal that falls on a paid tributo parcel.
 */
@Entity
@Table(name = "tcepagamentoatualizamonecredest")
@Getter
@Setter
public class EstornoAtualizacaoMonetariaPagamento implements EloEntity<EstornoAtualizacaoMonetariaPagamentoId>, EstornoTipoAtualizacaoCredito {

    @EmbeddedId
    private EstornoAtualizacaoMonetariaPagamentoId id;

    /**
     * Reversed update amount for this payment.
     */
    private BigDecimal valor;
}
