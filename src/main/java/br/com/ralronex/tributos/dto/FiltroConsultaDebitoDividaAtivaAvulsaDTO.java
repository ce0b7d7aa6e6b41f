/*
 * Plain holder of entidade, cadastro type and number, exercício and dívida, with Lombok accessors.
 */
package br.com.ralronex.tributos.dto;

import lombok.Data;

/**
 * Debts in dívida ativa of one cadastro, for an avulsa CDA.
 */
@Data
public class FiltroConsultaDebitoDividaAtivaAvulsaDTO {

    private Long entidade;

    private Long tipoCadastro;

    private Long cadastroGeral;

    private Long exercicio;

    private Long divida;
}
