/*
 * Maps TRIBCALCULOFORMAPAGAMENTO as a child of Calculo. It is saved and deleted through
 * Calculo.formasPagamento, and it holds the idcalculo foreign key, so calculo must be set for the
 * link to be stored.
 */
package br.com.ralronex.tributos.calculo.domain;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.tributos.domain.DividaFormaPagamento;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * A forma de pagamento of a dívida in which the calculation's carnês are issued; for a parcelled
 * one, how many parcelas get a boleto (all when null).
 */
@Entity
@Table(name = "TRIBCALCULOFORMAPAGAMENTO")
@Getter
@Setter
@EqualsAndHashCode(of = "id")
@ToString(of = "id")
public class CalculoFormaPagamento implements EloEntity<Long>, Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @EloSequence(sequenceName = "S_TRIBCALCULOFORMAPAGAMENTO_ID", applyOnMerge = true)
    private Long id;

    /**
     * Hidden from JSON so that a Calculo serialized with its formas does not recurse back into
     * itself.
     */
    @JsonIgnore
    @ManyToOne
    @JoinColumn(name = "idcalculo")
    private Calculo calculo;

    @ManyToOne
    @JoinColumn(name = "iddividaformapagamento")
    private DividaFormaPagamento dividaFormaPagamento;

    private Long quantidadeParcelas;
}
