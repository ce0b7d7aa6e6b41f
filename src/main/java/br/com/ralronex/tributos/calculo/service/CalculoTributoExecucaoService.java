/*
 * Parses a tributo's script into a SpEL expression and evaluates it against named variables,
 * returning a BigDecimal rounded to two decimals. executar reuses the expression already held in
 * the tributo's CalculoBuildDTO when there is one, and parses on demand otherwise. A build kept on
 * the tributo therefore spares one parse per call when the same formula runs for many cadastros.
 */
package br.com.ralronex.tributos.calculo.service;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.calculo.dto.CalculoBuildDTO;
import br.com.ralronex.tributos.domain.calculo.CalculoTributo;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Map;
import java.util.Objects;

import lombok.extern.slf4j.Slf4j;

import org.springframework.expression.ExpressionException;
import org.springframework.expression.spel.SpelCompilerMode;
import org.springframework.expression.spel.SpelParserConfiguration;
import org.springframework.expression.spel.standard.SpelExpressionParser;
import org.springframework.expression.spel.support.SimpleEvaluationContext;
import org.springframework.stereotype.Service;

/**
 * Compiles the tributos' formulas and runs them for a cadastro.
 */
@Slf4j
@Service
public class CalculoTributoExecucaoService {

    /**
     * One parser serves every call. In MIXED mode SpEL interprets an expression at first, may
     * compile it to bytecode after repeated runs, and falls back to interpreting if the compiled
     * code fails; compiled classes use this class's loader.
     */
    private final SpelExpressionParser parser = new SpelExpressionParser(
            new SpelParserConfiguration(SpelCompilerMode.MIXED, getClass().getClassLoader()));

    /**
     * Wraps the script, the trace flag and the parsed expression in a CalculoBuildDTO. A syntax
     * error becomes an EloValidationException naming the tributo and the parser's message, so a
     * bad formula is reported before any evaluation.
     */
    public CalculoBuildDTO getFormulaCompilada(CalculoTributo tributo, Boolean traceAtivo) {
        try {
            return new CalculoBuildDTO(tributo.getScript(), traceAtivo, parser.parseExpression(tributo.getScript()));
        } catch (ExpressionException e) {
            throw new EloValidationException(String.format("Fórmula inválida do tributo %s: %s", tributo.getTributo().getTributo(), e.getMessage()));
        }
    }

    /**
     * The value of the formula with the given variables, in cents; a formula with no value gives
     * zero.
     */
    public BigDecimal executar(CalculoTributo tributo, Map<String, Object> variaveis) {
        // When no expression is held, the script is parsed here with trace off, so a run without a
        // stored build never logs.
        CalculoBuildDTO build = Objects.isNull(tributo.getCalculoBuildDTO()) || Objects.isNull(tributo.getCalculoBuildDTO().getExpressao())
                ? getFormulaCompilada(tributo, Boolean.FALSE) : tributo.getCalculoBuildDTO();
        // Read-only data binding lets the formula read variables and properties. It cannot assign,
        // call constructors or reference types.
        SimpleEvaluationContext contexto = SimpleEvaluationContext.forReadOnlyDataBinding().build();
        // Each map entry becomes a #name variable; for example, the key area is read in the
        // formula as #area.
        variaveis.forEach(contexto::setVariable);
        Object valor = build.getExpressao().getValue(contexto);
        // The result goes through its string form: a Double 12.345 gives 12.35 with HALF_UP, and
        // an Integer 7 gives 7.00. A non-numeric result throws NumberFormatException.
        BigDecimal resultado = Objects.isNull(valor) ? BigDecimal.ZERO : new BigDecimal(valor.toString()).setScale(2, RoundingMode.HALF_UP);
        if (Boolean.TRUE.equals(build.getTraceAtivo())) {
            log.info("Tributo {}: {} com {} = {}", tributo.getTributo().getTributo(), build.getFormula(), variaveis, resultado);
        }
        return resultado;
    }
}
