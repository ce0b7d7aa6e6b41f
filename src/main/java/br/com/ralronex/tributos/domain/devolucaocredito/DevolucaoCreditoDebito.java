/*
 * Persists one debt row under an item of a credit devolução: the payment boleto and the debit
 * parcela it touches, with the original value and the value returned. Its identity is the
 * composite DevolucaoCreditoDebitoId, so equality and toString go by that key alone.
 */
package br.com.ralronex.tributos.domain.devolucaocredito;

import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.tributos.domain.DebitoParcelaTributo;
import br.com.ralronex.tributos.domain.PagamentoBoleto;

import java.io.Serializable;
import java.math.BigDecimal;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Entity
@Table(name = "tribdevolucaocreditodebito")
@Getter
@Setter
@ToString(of = "id")
@EqualsAndHashCode(of = "id")
public class DevolucaoCreditoDebito implements EloEntity<DevolucaoCreditoDebitoId>, Serializable {

    /**
     * Item plus sequenciaDebito; it must be filled before persisting, as an embedded id has no
     * generator.
     */
    @EmbeddedId
    private DevolucaoCreditoDebitoId id;

    @ManyToOne
    @JoinColumn(name = "idpagamentobloqueto")
    private PagamentoBoleto pagamentoBoleto;

    @ManyToOne
    @JoinColumn(name = "iddebitoparcelareceita")
    private DebitoParcelaTributo debitoParcelaTributo;

    private BigDecimal valorOriginal;

    private BigDecimal valorDevolvido;
}
