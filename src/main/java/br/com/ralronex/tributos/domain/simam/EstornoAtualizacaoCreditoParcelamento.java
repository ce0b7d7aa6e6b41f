/*
 * Maps one tceparcelamentoatualizamonecredest row: the embedded key, held as raw ids, and the
 * reversed amount. It is typed as EstornoTipoAtualizacaoCredito, together with the header and the
 * other credit update reversal links.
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
 * Part of a credit update reversal that falls on an installment agreement parcel.
 */
@Entity
@Table(name = "tceparcelamentoatualizamonecredest")
@Getter
@Setter
public class EstornoAtualizacaoCreditoParcelamento implements EloEntity<EstornoAtualizacaoCreditoParcelamentoId>, EstornoTipoAtualizacaoCredito {

    @EmbeddedId
    private EstornoAtualizacaoCreditoParcelamentoId id;

    /**
     * Reversed update amount for this installment parcel.
     */
    private BigDecimal valor;
}
