package br.com.ralronex.tributos.calculo.dto;

/**
 * The compiled formula of a CalculoTributo, built by CalculoTributoExecucaoService.getFormulaCompilada.
 */
public class CalculoBuildDTO {
}
