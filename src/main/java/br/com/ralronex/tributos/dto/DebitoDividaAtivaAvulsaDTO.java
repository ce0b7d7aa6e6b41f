/*
 * Holds one dívida ativa debit's key, dívida, subdívida and value as a candidate row for an avulsa
 * CDA.
 */
package br.com.ralronex.tributos.dto;

import java.math.BigDecimal;

import lombok.Data;

/**
 * A debit in dívida ativa that may go on an avulsa CDA.
 */
@Data
public class DebitoDividaAtivaAvulsaDTO {

    private Long idDebito;

    private Long exercicio;

    private Long tipoCadastro;

    private Long cadastroGeral;

    private Long divida;

    private Long subDivida;

    private BigDecimal valor;
}
