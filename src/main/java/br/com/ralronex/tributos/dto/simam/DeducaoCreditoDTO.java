/*
 * Holds one credit deduction record to be written: person, deduction number and year, the credit,
 * deduction type, legal act, date, amount and reason.
 */
package br.com.ralronex.tributos.dto.simam;

import java.math.BigDecimal;
import java.time.LocalDate;

import lombok.Data;

@Data
public class DeducaoCreditoDTO {

    private Long idPessoa;
    private Long nrDeducao;
    private Long nrAnoDeducao;
    private Long nrCredito;
    private Long nrAnoCredito;
    private Long idTipoDeducaoCredito;
    private Long cdControleLeiAto;
    private LocalDate dtDeducao;
    private BigDecimal vlDeducao;
    private String dsMotivo;
}
