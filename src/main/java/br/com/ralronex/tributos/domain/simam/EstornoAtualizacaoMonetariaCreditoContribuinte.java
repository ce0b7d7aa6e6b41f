/*
 * Maps one tcecreditoatualizamonecredest row: an embedded key linking a credit update reversal to
 * a taxpayer credit item, and the reversed amount. It is typed as EstornoTipoAtualizacaoCredito.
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
 * Part of a credit update reversal that falls on a taxpayer credit item.
 */
@Entity
@Table(name = "tcecreditoatualizamonecredest")
@Getter
@Setter
public class EstornoAtualizacaoMonetariaCreditoContribuinte implements EloEntity<EstornoAtualizacaoMonetariaCreditoContribuinteId>, EstornoTipoAtualizacaoCredito {

    @EmbeddedId
    private EstornoAtualizacaoMonetariaCreditoContribuinteId id;

    /**
     * Reversed update amount for this credit item.
     */
    private BigDecimal valor;
}
