/*
 * Maps TRIBCALCULORESULTADODEDUCAO as a child of CalculoResultado. It is saved and removed through
 * the deducoes list, with the idcalculoresultado foreign key on this side.
 */
package br.com.ralronex.tributos.calculo.domain;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.math.BigDecimal;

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
 * An exemption (isenção) deducted from a calculated tributo, and the amount deducted.
 */
@Entity
@Table(name = "TRIBCALCULORESULTADODEDUCAO")
@Getter
@Setter
@EqualsAndHashCode(of = "id")
@ToString(of = "id")
public class CalculoResultadoDeducao implements EloEntity<Long>, Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @EloSequence(sequenceName = "S_TRIBCALCULORESULTADODEDUCAO_ID", applyOnMerge = true)
    private Long id;

    /**
     * Hidden from JSON so that a result serialized with its deductions does not recurse back into
     * the result.
     */
    @JsonIgnore
    @ManyToOne
    @JoinColumn(name = "idcalculoresultado")
    private CalculoResultado calculoResultado;

    /**
     * The exemption is kept as a plain number, with no association mapped.
     */
    private Long isencao;

    private BigDecimal valor = BigDecimal.ZERO;
}
