/*
 * Splits a BigDecimal into a number of shares at a fixed scale by truncating, with a companion
 * method that puts the remainder on one share.
 */
package br.com.ralronex.tributos.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

public final class CalculoUtils {

    private CalculoUtils() {
    }

    /**
     * The quotient truncated to the given scale: 100 / 3 at 2 places gives 33.33.
     */
    public static BigDecimal divideETruncaValor(BigDecimal valor, int quantidade, Integer casasDecimais) {
        return valor.divide(BigDecimal.valueOf(quantidade), casasDecimais, RoundingMode.DOWN);
    }

    /**
     * The truncated quotient plus what truncation left over: 100 / 3 at 2 places gives 33.34, so
     * this share and the truncated others add up to the whole value.
     */
    public static BigDecimal divideESomaValorDiferenca(BigDecimal valor, int quantidade, Integer casasDecimais) {
        BigDecimal parte = divideETruncaValor(valor, quantidade, casasDecimais);
        // For -100 / 3 at 2 places the truncated part is -33.33 and this returns -33.34; a zero
        // count throws ArithmeticException from the division.
        return parte.add(valor.subtract(parte.multiply(BigDecimal.valueOf(quantidade))));
    }
}
