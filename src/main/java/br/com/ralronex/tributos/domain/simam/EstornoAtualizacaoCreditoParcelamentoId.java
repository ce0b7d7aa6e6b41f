/*
 * Builds the key from three Long columns with no mapped associations, so callers fill it with raw
 * ids. @Data makes equality compare the three values.
 */
package br.com.ralronex.tributos.domain.simam;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embeddable;

import lombok.Data;

/**
 * Key of an EstornoAtualizacaoCreditoParcelamento, all by id.
 */
@Data
@Embeddable
public class EstornoAtualizacaoCreditoParcelamentoId implements Serializable {

    /**
     * Holds the reversal's id as a Long, despite its entity-like name.
     */
    @Column(name = "idtceatualizamonecredest")
    private Long estornoAtualizacaoMonetariaCredito;

    @Column(name = "idparcelamento")
    private Long idParcelamento;

    @Column(name = "iddebitoparcelareceita")
    private Long idDebitoParcelaReceita;
}
