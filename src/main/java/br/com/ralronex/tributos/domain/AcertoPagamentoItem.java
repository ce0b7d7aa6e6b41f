/*
 * Maps one line of a payment adjustment, keyed by the adjustment and a sequence number, linking
 * the payment it came from to the payment that replaces it.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.domain.support.EloEntity;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

@Entity
@Table(name = "TRIBACERTOPAGAMENTOITEM")
@Getter
@Setter
@EqualsAndHashCode(of = "id")
public class AcertoPagamentoItem implements EloEntity<AcertoPagamentoItemId>, Serializable {

    @EmbeddedId
    private AcertoPagamentoItemId id;

    /**
     * Pagamento has a three-part key, so each side of the line needs its own three columns; these
     * point at entidade, exercicioPagamento and pagamento.
     */
    @ManyToOne
    @JoinColumns({
            @JoinColumn(name = "entidadeOrigem", referencedColumnName = "entidade"),
            @JoinColumn(name = "exercicioPagamentoOrigem", referencedColumnName = "exercicioPagamento"),
            @JoinColumn(name = "pagamentoOrigem", referencedColumnName = "pagamento")})
    private Pagamento pagamentoOrigem;

    /**
     * Uses the same three key columns as the origin, here with names ending in Novo, so that both
     * payments fit in one row.
     */
    @ManyToOne
    @JoinColumns({
            @JoinColumn(name = "entidadeNovo", referencedColumnName = "entidade"),
            @JoinColumn(name = "exercicioPagamentoNovo", referencedColumnName = "exercicioPagamento"),
            @JoinColumn(name = "pagamentoNovo", referencedColumnName = "pagamento")})
    private Pagamento pagamentoNovo;
}
