/*
 * Shared decimal scales, two and sixteen places, passed as the scale of BigDecimal operations.
 */
package br.com.ralronex.tributos.util;

public final class CalculoValoresConstants {

    public static final Integer QUANTIDADE_CASAS_DECIMAIS = 2;

    public static final Integer DEZESSEIS_CASAS_DECIMAIS = 16;

    private CalculoValoresConstants() {
    }
}
