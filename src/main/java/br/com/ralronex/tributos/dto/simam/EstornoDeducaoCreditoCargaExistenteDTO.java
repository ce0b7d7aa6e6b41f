/*
 * Holds a credit deduction reversal that has already been loaded, with a key used to detect rows
 * that are already present.
 */
package br.com.ralronex.tributos.dto.simam;

import java.time.LocalDate;

import lombok.Data;

@Data
public class EstornoDeducaoCreditoCargaExistenteDTO {

    private Long id;
    private Long nrDeducao;
    private Long nrAnoDeducao;
    private Long idAto;
    private LocalDate dtEstorno;

    /**
     * Same key EstornoDeducaoCreditoBatchProcessor builds from each row read.
     */
    public String buildChave() {
        // The order is deduction number, deduction year, act, then ISO date, unlike the
        // update-reversal keys, which put the date before the act.
        return String.format("%d-%d-%d-%s", nrDeducao, nrAnoDeducao, idAto, dtEstorno);
    }
}
