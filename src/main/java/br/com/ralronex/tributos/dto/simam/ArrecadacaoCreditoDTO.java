/*
 * Holds one collection header to be written: the person, the collection number and year, the
 * origin and kind, the credit or debt, the month and year, and the amount.
 */
package br.com.ralronex.tributos.dto.simam;

import java.math.BigDecimal;

import lombok.Data;

@Data
public class ArrecadacaoCreditoDTO {

    private Long idPessoa;
    private Long nrArrecadacao;
    private Long nrAnoArrecadacao;
    private Long idTipoOrigemReceita;
    private Long idTipoArrecadacao;
    private Long nrCredito;
    private Long nrAnoCredito;
    private Long nrDivida;
    private Long nrAnoDivida;
    private Long nrMes;
    private Long nrAno;
    private BigDecimal vlArrecadacao;
}
