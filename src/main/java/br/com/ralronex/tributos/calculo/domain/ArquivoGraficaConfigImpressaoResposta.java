/*
 * Each constant holds as its value the same text as its name, and getValue from EnumConverter
 * returns that text.
 */
package br.com.ralronex.tributos.calculo.domain;

import br.com.ralronex.core.enumerable.EnumConverter;

/**
 * How the answer of a dynamic field goes into the printer's file: the chosen option's code or its
 * description.
 */
public enum ArquivoGraficaConfigImpressaoResposta implements EnumConverter<ArquivoGraficaConfigImpressaoResposta, String> {
    CODIGO("CODIGO"),
    DESCRICAO("DESCRICAO");

    private final String value;

    ArquivoGraficaConfigImpressaoResposta(String value) {
        this.value = value;
    }

    @Override
    public String getValue() {
        return value;
    }
}
