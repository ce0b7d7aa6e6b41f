/*
 * Maps TRIBCONTENCIOSODEBITOPARCELA, one parcel of a contencioso debt, keyed by the debt's key
 * plus parcela. It can be saved through the cascading list in ContenciosoDebito. Both situations
 * point to SituacaoParcela rows. Equality uses only id.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.domain.support.EloEntity;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * situacaoDebito is the parcel's situation when it entered the contencioso, situacaoAtual the one
 * it has while there.
 */
@Entity
@Table(name = "TRIBCONTENCIOSODEBITOPARCELA")
@Getter
@Setter
@ToString
@EqualsAndHashCode(of = "id")
public class ContenciosoDebitoParcela implements EloEntity<ContenciosoDebitoParcelaID>, Serializable {

    /**
     * The key includes idcontencioso, so the same parcel placed in two contenciosos gives two
     * separate rows.
     */
    @EmbeddedId
    private ContenciosoDebitoParcelaID id;

    @ManyToOne
    @JoinColumn(name = "situacaodebito")
    private SituacaoParcela situacaoDebito;

    @ManyToOne
    @JoinColumn(name = "situacaoatual")
    private SituacaoParcela situacaoAtual;
}
