/*
 * Lombok @Data holder for a dívida ativa deduction reversal that is to be written. Its fields
 * match EstornoDeducaoCreditoDTO one for one, but it is a separate type.
 */
package br.com.ralronex.tributos.dto.simam;

import java.math.BigDecimal;
import java.time.LocalDate;

import lombok.Data;

@Data
public class EstornoDeducaoDividaAtivaDTO {

    private Long idPessoa;
    private Long nrEstorno;
    private Long nrAnoEstorno;
    private Long nrDeducao;
    private Long nrAnoDeducao;
    private Long cdControleLeiAto;
    private LocalDate dtEstorno;
    private BigDecimal vlEstorno;
    private String dsMotivo;
}
