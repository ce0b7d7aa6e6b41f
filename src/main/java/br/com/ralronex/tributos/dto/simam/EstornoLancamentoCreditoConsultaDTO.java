/*
 * Lombok @Data holder of one credit-entry reversal query row. Its first four fields are the ones
 * EstornoLancamentoCreditoCargaExistenteDTO joins into its key.
 */
package br.com.ralronex.tributos.dto.simam;

import java.math.BigDecimal;
import java.time.LocalDate;

import lombok.Data;

@Data
public class EstornoLancamentoCreditoConsultaDTO {

    private Long nrCredito;
    private Long nrAnoCredito;
    private Long cdControleLeiAto;
    private LocalDate dtEstorno;
    private BigDecimal vlEstorno;
    private String dsMotivo;
    private Long idDebitoParcelaReceita;
}
