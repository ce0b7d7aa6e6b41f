/*
 * Mixes two raw Long columns with one lazy association to the reversal header as the key of an
 * installment link. @Data makes equality compare the two ids as values and the reversal through
 * its own equals. Only the association is hidden from JSON and the metamodel.
 */
package br.com.ralronex.tributos.domain.simam;

import br.com.ralronex.core.metamodel.annotation.MetaModelIgnore;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embeddable;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

import lombok.Data;

@Data
@Embeddable
public class EstornoAtualizacaoMonetariaCreditoParcelamentoDAId implements Serializable {

    /**
     * Installment id kept as a plain value; no join to the installment is mapped.
     */
    @Column(name = "idparcelamento")
    private Long idParcelamento;

    /**
     * Non-null join, in mixed-case naming; EstornoAtualizacaoMonetariaPagamentoDAId joins to the
     * reversal through the same column.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JsonIgnore
    @MetaModelIgnore
    @JoinColumn(name = "idTceAtualizamoneCredDAEst", referencedColumnName = "idTceAtualizamoneCredDAEst", nullable = false)
    private EstornoAtualizacaoMonetariaCreditoDA estornoAtualizacaoMonetariaCreditoDA;

    @Column(name = "iddebitoparcelareceita")
    private Long idDebitoParcelaReceita;
}
