/*
 * Link row carrying a valor under an ArrecadacaoCreditoPagamentoId key. The all-args constructor
 * builds it from key and value in one call.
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
 * Part of a collection that comes from a paid tributo parcel.
 */
@Entity
@Table(name = "tcepagamentoarrtipocredito")
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class ArrecadacaoCreditoPagamento implements EloEntity<ArrecadacaoCreditoPagamentoId>, TipoArrecadacaoCredito {

    /**
     * There is no equals override, so two instances with equal keys are still different objects in
     * sets and maps.
     */
    @EmbeddedId
    private ArrecadacaoCreditoPagamentoId id;

    private BigDecimal valor;
}
