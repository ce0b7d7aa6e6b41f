/*
 * Holds one dívida ativa monetary-update record to be written: person, update number and year, the
 * debt, update type, legal act, date and amount.
 */
package br.com.ralronex.tributos.dto.simam;

import java.math.BigDecimal;
import java.time.LocalDate;

import lombok.Data;

@Data
public class AtualizacaoDividaAtivaDTO {

    private Long idPessoa;
    private Long nrAtualizacao;
    private Long nrAnoAtualizacao;
    private Long nrDivida;
    private Long nrAnoDivida;
    private Long idTipoAtualizacaoCredito;
    private Long cdControleLeiAto;
    private LocalDate dtAtualizacao;
    private BigDecimal vlAtualizacao;
}
