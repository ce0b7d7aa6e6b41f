/*
 * Holds a dívida ativa monetary-update record already loaded. Its key has the credit variant's
 * layout, with the debt number and year in place of the credit's.
 */
package br.com.ralronex.tributos.dto.simam;

import java.time.LocalDate;

import lombok.Data;

@Data
public class AtualizacaoCreditoDACargaExistenteDTO {

    private Long idTceAtualizamoneCredDA;
    private Long nrDivida;
    private Long nrAnoDivida;
    private Long cdControleLeiAto;
    private Long idTipoAtualizacaoCredito;
    private LocalDate dtAtualizacao;

    /**
     * Same key AtualizacaoMonetariaCreditoDABatchProcessor builds from each row read.
     */
    public String getChave() {
        // The order is type, debt number, debt year, ISO date and act code. Changing the order
        // here alone would stop these keys from matching those built from the rows read.
        return String.format("%d-%d-%d-%s-%d", idTipoAtualizacaoCredito, nrDivida, nrAnoDivida, dtAtualizacao, cdControleLeiAto);
    }
}
