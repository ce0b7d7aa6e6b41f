/*
 * DA counterpart of AtualizacaoMonetariaPagamento, but its key holds the payment as two Long ids
 * rather than a PagamentoDebito reference. The all-args constructor takes key and valor together.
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
 * Part of a dívida ativa monetary update that falls on a paid tributo parcel.
 */
@Entity
@Table(name = "tcepagamentoatualizamonecredda")
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class AtualizacaoMonetariaPagamentoDA implements EloEntity<AtualizacaoMonetariaPagamentoDAId>, TipoAtualizacaoMonetariaCreditoDA {

    @EmbeddedId
    private AtualizacaoMonetariaPagamentoDAId id;

    private BigDecimal valor;
}
