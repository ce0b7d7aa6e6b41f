/*
 * Lombok @Data holder for a dívida ativa inscription that is to be written. It pairs the debt's
 * number and year with the credit, base year and act the inscription came from.
 */
package br.com.ralronex.tributos.dto.simam;

import java.math.BigDecimal;
import java.time.LocalDate;

import lombok.Data;

@Data
public class InscricaoDividaAtivaDTO {

    private Long idPessoa;
    private Long nrAnoDivida;
    private Long nrDivida;
    private Long idTipoNaturezaCredito;
    private Long idTipoCredito;
    private Long idTipoOperacaoCredito;
    private LocalDate dtInscricao;
    private BigDecimal vlInscricao;
    private Long nrCredito;
    private Long nrAnoCredito;
    private Long nrAnoBase;
    private Long cdControleLeiAto;
}
