/*
 * Maps one tcecancelamentodeducaocreditoest row: an embedded key and the reversed amount. It is
 * typed as EstornoTipoDeducaoCredito with the other deduction reversal links.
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
 * Part of a deduction reversal that falls on a cancelled tributo parcel.
 */
@Entity
@Table(name = "tcecancelamentodeducaocreditoest")
@Getter
@Setter
public class EstornoDeducaoCancelamento implements EloEntity<EstornoDeducaoCancelamentoId>, EstornoTipoDeducaoCredito {

    @EmbeddedId
    private EstornoDeducaoCancelamentoId id;

    /**
     * Deduction amount reversed for the cancelled parcel.
     */
    private BigDecimal valor;
}
