/*
 * Lombok @Data holder for a credit entry that is to be written. It has the fields of
 * LancamentoCreditoConsultaDTO, without the parcel, plus the person and the credit number and
 * year.
 */
package br.com.ralronex.tributos.dto.simam;

import java.math.BigDecimal;
import java.time.LocalDate;

import lombok.Data;

@Data
public class LancamentoCreditoDTO {

    private Long idPessoa;
    private Long nrAnoCredito;
    private Long nrCredito;
    private Long idTipoNaturezaCredito;
    private Long idTipoCredito;
    private Long idTipoOperacaoCredito;
    private LocalDate dtLancamento;
    private BigDecimal vlLancamento;
    private Long cdControleLeiAto;
}
