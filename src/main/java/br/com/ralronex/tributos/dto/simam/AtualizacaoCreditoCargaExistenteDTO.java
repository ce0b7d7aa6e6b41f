/*
 * Holds a credit monetary-update record already loaded, with a key used to detect rows that are
 * already present.
 */
package br.com.ralronex.tributos.dto.simam;

import java.time.LocalDate;

import lombok.Data;

@Data
public class AtualizacaoCreditoCargaExistenteDTO {

    private Long idTceAtualizaMoneCred;
    private Long nrCredito;
    private Long nrAnoCredito;
    private Long cdControleLeiAto;
    private Long idTipoAtualizacaoCredito;
    private LocalDate dtAtualizacao;

    /**
     * Same key AtualizacaoCreditoBatchProcessor builds from each row read.
     */
    public String getChave() {
        // The date prints in ISO form via LocalDate.toString. For example, type 3, credit 10 of
        // year 20 and act 7 give 3-10-20-yyyy-mm-dd-7, and any null part prints "null".
        return String.format("%d-%d-%d-%s-%d", idTipoAtualizacaoCredito, nrCredito, nrAnoCredito, dtAtualizacao, cdControleLeiAto);
    }
}
