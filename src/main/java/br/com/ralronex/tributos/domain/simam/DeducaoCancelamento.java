/*
 * Value row for a credit deduction drawn from a cancelled parcel, keyed by the deduction header
 * and a four-column CancelamentoDebitoItem reference; it compares by object identity.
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
 * Part of a credit deduction that comes from a cancelled tributo parcel.
 */
@Entity
@Table(name = "tcecancelamentodeducaocredito")
@Getter
@Setter
public class DeducaoCancelamento implements EloEntity<DeducaoCancelamentoId>, TipoDeducaoCredito {

    @EmbeddedId
    private DeducaoCancelamentoId id;

    private BigDecimal valor;
}
