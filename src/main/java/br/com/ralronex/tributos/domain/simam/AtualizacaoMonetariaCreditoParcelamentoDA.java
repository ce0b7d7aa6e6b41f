/*
 * Link row for a DA update on an agreement parcel, keyed entirely by numeric ids. It shares the
 * TipoAtualizacaoMonetariaCreditoDA type with the credit-item and payment DA links.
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
 * Part of a dívida ativa monetary update that falls on an installment agreement parcel.
 */
@Entity
@Table(name = "tceparcelamentoatualizamonecredda")
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class AtualizacaoMonetariaCreditoParcelamentoDA implements EloEntity<AtualizacaoMonetariaCreditoParcelamentoDAId>, TipoAtualizacaoMonetariaCreditoDA {

    /**
     * There is no equals override, so instances built by the constructor compare by identity.
     */
    @EmbeddedId
    private AtualizacaoMonetariaCreditoParcelamentoDAId id;

    private BigDecimal valor;
}
