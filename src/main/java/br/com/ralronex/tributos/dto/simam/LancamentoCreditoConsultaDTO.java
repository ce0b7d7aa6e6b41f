/*
 * Lombok @Data holder of one credit-entry query row, made of the credit's three type ids, its
 * date, amount and act code, and its source debit parcel.
 */
package br.com.ralronex.tributos.dto.simam;

import java.math.BigDecimal;
import java.time.LocalDate;

import lombok.Data;

@Data
public class LancamentoCreditoConsultaDTO {

    private Long idTipoNaturezaCredito;
    private Long idTipoCredito;
    private Long idTipoOperacaoCredito;
    private LocalDate dtLancamento;
    private BigDecimal vlLancamento;
    private Long idDebitoParcelaReceita;
    private Long cdControleLeiAto;
}
