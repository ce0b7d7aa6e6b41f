/*
 * Each screen carries two strings: the persisted value, which equals the constant name and is
 * returned by getValue for EnumConverter, and a display descricao that may carry accents, such as
 * Mobiliário.
 */
package br.com.ralronex.tributos.domain.camposdinamicos;

import br.com.ralronex.core.enumerable.EnumConverter;

/**
 * Screen a group of dynamic fields belongs to.
 */
public enum FuncionalidadeCampo implements EnumConverter<FuncionalidadeCampo, String> {

    AVULSO("AVULSO", "Avulso"),
    TERRENO("TERRENO", "Terreno"),
    SEGMENTO("SEGMENTO", "Segmento"),
    MOBILIARIO("MOBILIARIO", "Mobiliário"),
    LOGRADOURO("LOGRADOURO", "Logradouro");

    private final String value;
    private final String descricao;

    FuncionalidadeCampo(String value, String descricao) {
        this.value = value;
        this.descricao = descricao;
    }

    @Override
    public String getValue() {
        return value;
    }

    /**
     * The label is for display; persistence goes through getValue.
     */
    public String getDescricao() {
        return descricao;
    }
}
