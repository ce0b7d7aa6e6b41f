/*
 * Boleto and Pix integration kinds exposed through EnumConverter as String values.
 */
package br.com.ralronex.tributos.enums.integracaoboleto;

import br.com.ralronex.core.enumerable.EnumConverter;

public enum TipoIntegracaoBoletoPix implements EnumConverter<TipoIntegracaoBoletoPix, String> {
    /**
     * Each value equals its constant's name, so getValue() and name() return the same text as long
     * as the two are kept in step when renaming.
     */
    ALTERA_CODIGO_BARRAS_QR_CODE("ALTERA_CODIGO_BARRAS_QR_CODE"),
    GERA_PIX("GERA_PIX");

    private final String value;

    TipoIntegracaoBoletoPix(String value) {
        this.value = value;
    }

    @Override
    public String getValue() {
        return value;
    }
}
