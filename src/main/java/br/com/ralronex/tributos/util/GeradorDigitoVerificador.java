/*
 * Computes a modulo 11 check value over a string of digits from a weighted sum taken right to
 * left.
 */
package br.com.ralronex.tributos.util;

/**
 * Check digits of bank numbers.
 */
public final class GeradorDigitoVerificador {

    private GeradorDigitoVerificador() {
    }

    /**
     * Modulo 11 with weights 2 to 9 from the rightmost digit: 11 minus the remainder of the
     * weighted sum, so the result goes from 1 to 11 and the caller decides what stands for 10 and
     * 11.
     */
    public static Integer geradorDigitoVerificadorMod11(String numero) {
        int soma = 0;
        int peso = 2;
        for (int i = numero.length() - 1; i >= 0; i--) {
            soma += Character.getNumericValue(numero.charAt(i)) * peso;
            peso = peso == 9 ? 2 : peso + 1;
        }
        // For "123" the sum is 3*2 + 2*3 + 1*4 = 16 and 16 % 11 = 5, so the result is 6; an empty
        // string gives 11.
        return 11 - (soma % 11);
    }
}
