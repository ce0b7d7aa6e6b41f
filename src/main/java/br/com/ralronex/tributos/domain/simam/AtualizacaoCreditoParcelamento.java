/*
 * Value row under an id-only key, one of three TipoAtualizacaoCredito link types, alongside
 * AtualizacaoMonetariaCreditoContribuinte and AtualizacaoMonetariaPagamento.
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
 * Part of a credit update that falls on an installment agreement (parcelamento) parcel.
 */
@Entity
@Table(name = "tceparcelamentoatualizamonecred")
@Getter
@Setter
public class AtualizacaoCreditoParcelamento implements EloEntity<AtualizacaoCreditoParcelamentoId>, TipoAtualizacaoCredito {

    /**
     * The entity compares by object identity; only the key class compares by value.
     */
    @EmbeddedId
    private AtualizacaoCreditoParcelamentoId id;

    private BigDecimal valor;
}
