/*
 * Value row linking a credit update to a payment on a tributo parcel. Its key holds the header and
 * a two-column PagamentoDebito reference, and the row compares by object identity.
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
 * Part of a credit update that falls on a paid tributo parcel.
 */
@Entity
@Table(name = "tcepagamentoatualizamonecred")
@Getter
@Setter
public class AtualizacaoMonetariaPagamento implements EloEntity<AtualizacaoMonetariaPagamentoId>, TipoAtualizacaoCredito {

    @EmbeddedId
    private AtualizacaoMonetariaPagamentoId id;

    private BigDecimal valor;
}
