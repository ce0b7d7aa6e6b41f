/*
 * Holds a credit-entry reversal that is already stored, with its id, and turns it into a text key
 * for matching against rows that are read again.
 */
package br.com.ralronex.tributos.dto.simam;

import java.time.LocalDate;

import lombok.Data;

@Data
public class EstornoLancamentoCreditoCargaExistenteDTO {

    private Long id;
    private Long nrCredito;
    private Long nrAnoCredito;
    private Long cdControleLeiAto;
    private LocalDate dtEstorno;

    /**
     * Same key EstornoLancamentoCreditoBatchProcessor builds from each row read.
     */
    public String getChave() {
        // Null parts print as null. For example, nrCredito 40, nrAnoCredito 5, cdControleLeiAto 2
        // and no date give 40-5-2-null.
        return String.format("%d-%d-%d-%s", nrCredito, nrAnoCredito, cdControleLeiAto, dtEstorno);
    }
}
