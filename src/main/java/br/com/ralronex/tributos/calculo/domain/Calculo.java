package br.com.ralronex.tributos.calculo.domain;

import java.time.LocalDate;

import lombok.Getter;
import lombok.Setter;

/**
 * A tax calculation run of an exercício; its debits are launched on dataLancamento.
 */
@Getter
@Setter
public class Calculo {

    private Long id;

    private Long exercicio;

    private LocalDate dataLancamento;
}
