/*
 * Maps a tcecreditodeducaocreditoest row made of nothing but its composite key. As an
 * EstornoTipoDeducaoCredito it shares a type with the deduction reversal links that do carry
 * values.
 */
package br.com.ralronex.tributos.domain.simam;

import br.com.ralronex.core.domain.support.EloEntity;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;

/**
 * Taxpayer credit item of a deduction reversal; the reversal step records no value for it.
 */
@Entity
@Table(name = "tcecreditodeducaocreditoest")
@Getter
@Setter
public class EstornoDeducaoCreditoCredito implements EloEntity<EstornoDeducaoCreditoCreditoId>, EstornoTipoDeducaoCredito {

    /**
     * The only mapped field, so every column of the row belongs to this key.
     */
    @EmbeddedId
    private EstornoDeducaoCreditoCreditoId id;
}
