/*
 * Holds a reversal of a collection that has already been loaded, with a key used to detect rows
 * that are already present.
 */
package br.com.ralronex.tributos.dto.simam;

import java.time.LocalDate;

import lombok.Data;

@Data
public class EstornoArrecadacaoCreditoCargaExistenteDTO {

    private Long idTceArrTipoCreditoEst;
    private Long nrArrecadacao;
    private Long nrAnoArrecadacao;
    private LocalDate dtEstorno;

    /**
     * Same key EstornoArrecadacaoCreditoBatchProcessor builds from each row read.
     */
    public String getChave() {
        // Only the collection number, its year and the ISO date form the key;
        // idTceArrTipoCreditoEst is left out.
        return String.format("%d-%d-%s", nrArrecadacao, nrAnoArrecadacao, dtEstorno);
    }
}
