package br.com.ralronex.tributos.dto;

import java.time.LocalDate;

import lombok.Data;

/**
 * Filter of constituted debts.
 */
@Data
public class FiltroConsultaDebitoDTO {

    private Long entidade;

    private Long exercicio;

    private Long tipoCadastro;

    private Long cadastroGeral;

    private Long divida;

    private LocalDate dataVencimentoInicial;

    private LocalDate dataVencimentoFinal;
}
