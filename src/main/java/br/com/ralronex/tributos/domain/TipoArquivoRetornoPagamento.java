/*
 * Kinds of payment return file, each storing text equal to its name, which getValue returns
 * through EnumConverter.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.enumerable.EnumConverter;

public enum TipoArquivoRetornoPagamento implements EnumConverter<TipoArquivoRetornoPagamento, String> {

    CNAB("CNAB"),
    RETORNO_PIX("RETORNO_PIX"),
    SIAFI("SIAFI"),
    SUPER_SIMPLES("SUPER_SIMPLES");

    private final String value;

    TipoArquivoRetornoPagamento(String value) {
        this.value = value;
    }

    @Override
    public String getValue() {
        return value;
    }
}
