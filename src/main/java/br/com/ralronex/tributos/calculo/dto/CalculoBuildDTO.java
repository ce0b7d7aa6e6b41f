/*
 * Pairs a tributo's formula text with its parsed Spring expression and with whether evaluations
 * are traced.
 */
package br.com.ralronex.tributos.calculo.dto;

import com.fasterxml.jackson.annotation.JsonIgnore;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.springframework.expression.Expression;

/**
 * The compiled formula of a CalculoTributo, built by CalculoTributoExecucaoService.getFormulaCompilada;
 * with the trace on, each evaluation is logged with its values.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class CalculoBuildDTO {

    private String formula;

    private Boolean traceAtivo;

    /**
     * Kept out of JSON, so serialized copies carry only the formula text and the trace flag.
     */
    @JsonIgnore
    private Expression expressao;
}
