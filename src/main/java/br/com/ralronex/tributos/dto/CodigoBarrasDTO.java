/*
 * Holds the codes generated for one boleto. validaDadosCodigoBarras checks them in a fixed order,
 * so it belongs after generation, not before. generateCodigoBarrasFormatadoIntervalo2Of5 derives
 * codigoBarrasFormatado from codigoBarras alone, so it must run after codigoBarras is set and
 * again whenever the barcode changes, or the formatted text will describe the old barcode.
 */
package br.com.ralronex.tributos.dto;

import br.com.ralronex.tributos.service.exception.CodigoBarrasException;
import br.com.ralronex.tributos.service.exception.NossoNumeroException;

import lombok.Data;

import org.apache.commons.lang3.StringUtils;

/**
 * Nosso número, barcode and linha digitável (also cut into its campos) generated for a boleto.
 */
@Data
public class CodigoBarrasDTO {

    private static final char INICIO_INTERCALADO_2_DE_5 = '(';
    private static final char FIM_INTERCALADO_2_DE_5 = ')';

    private String nossoNumero;
    private String dvNossoNumero;
    private String codigoBarras;
    private String codigoBarrasFormatado;
    private String linhaDigitavel;
    private String campo1;
    private String campo2;
    private String campo3;
    private String campo4;
    private String campo5;

    /**
     * Fails on the first of nosso número, barcode and linha digitável that is missing or empty.
     */
    public void validaDadosCodigoBarras() {
        if (StringUtils.isEmpty(nossoNumero)) {
            throw new NossoNumeroException();
        }
        if (StringUtils.isEmpty(codigoBarras)) {
            throw new CodigoBarrasException();
        }
        if (StringUtils.isEmpty(linhaDigitavel)) {
            throw NossoNumeroException.linhaDigitavelNotFound();
        }
    }

    /**
     * Encodes the barcode for an interleaved 2 of 5 barcode font: a start character, one character
     * per pair of digits (pairs 00-49 as chr(48 + pair), pairs 50-99 as chr(142 + pair)) and a
     * stop character. An odd number of digits gets a leading zero. Nothing is done without a
     * barcode.
     */
    public void generateCodigoBarrasFormatadoIntervalo2Of5() {
        if (StringUtils.isEmpty(codigoBarras)) {
            return;
        }
        // Every non-digit is removed, so a barcode given with spaces or dots encodes the same as
        // its bare digits.
        String digitos = codigoBarras.replaceAll("\\D", "");
        // For example, 12345 becomes 012345 and is read as the pairs 01, 23 and 45.
        if (digitos.length() % 2 != 0) {
            digitos = "0" + digitos;
        }
        StringBuilder formatado = new StringBuilder().append(INICIO_INTERCALADO_2_DE_5);
        for (int i = 0; i < digitos.length(); i += 2) {
            int par = Integer.parseInt(digitos.substring(i, i + 2));
            // For example, pair 07 gives char 55, which is '7'; pair 49 gives 97, which is 'a';
            // pair 50 gives 192; and pair 99 gives 241, so the result always uses one character
            // per pair.
            formatado.append((char) (par < 50 ? par + 48 : par + 142));
        }
        codigoBarrasFormatado = formatado.append(FIM_INTERCALADO_2_DE_5).toString();
    }
}
