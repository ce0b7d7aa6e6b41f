/*
 * Holds one collection row read from the tributário side, with the boleto payment, credit item or
 * debit parcela it comes from. It keys the row so that rows can be grouped and checked against
 * records already loaded.
 */
package br.com.ralronex.tributos.dto.simam;

import java.math.BigDecimal;
import java.time.LocalDate;

import lombok.Data;

@Data
public class ArrecadacaoCreditoConsultaDTO {

    private Long idTipoOrigemReceita;
    private Long idTipoArrecadacao;
    private BigDecimal valor;
    private Long nrCredito;
    private Long nrAnoCredito;
    private Long nrDivida;
    private Long nrAnoDivida;
    private LocalDate dtArrecadacao;
    private Long idPagamentoBloqueto;
    private Long idCreditoContribuinteItem;
    private Long idDebitoParcelaReceita;

    /**
     * Rows with the same key share one collection header: origin, kind, credit or debt and month.
     */
    public String buildChave() {
        // Month and year come from dtArrecadacao, so that field must be non-null. A row collected
        // in month 5 keys with 5 and its year, and matches a loaded record whose nrMes is 5 and
        // whose nrAno is that year.
        return ArrecadacaoCreditoCargaExistenteDTO.chave(idTipoOrigemReceita, idTipoArrecadacao, nrCredito, nrAnoCredito, nrDivida, nrAnoDivida,
                (long) dtArrecadacao.getMonthValue(), (long) dtArrecadacao.getYear());
    }
}
