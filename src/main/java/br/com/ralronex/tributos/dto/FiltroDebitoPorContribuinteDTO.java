/*
 * Plain holder of cadastro, exercício and dívida narrowings; somenteVencidos starts false, so
 * omitting it does not leave it null.
 */
package br.com.ralronex.tributos.dto;

import lombok.Data;

/**
 * Optional narrowing of a taxpayer's open debts.
 */
@Data
public class FiltroDebitoPorContribuinteDTO {

    private Long tipoCadastro;

    private Long cadastroGeral;

    private Long exercicio;

    private Long divida;

    private Boolean somenteVencidos = Boolean.FALSE;
}
