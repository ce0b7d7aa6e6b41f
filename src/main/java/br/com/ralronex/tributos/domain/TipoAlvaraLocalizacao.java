/*
 * Two licence subtypes, each with a one-letter code and a description; fromValue turns a stored
 * code back into a constant.
 */
package br.com.ralronex.tributos.domain;

import java.util.Arrays;

/**
 * Subtype of a location licence, stored in Documento.subTipo (one character).
 */
public enum TipoAlvaraLocalizacao {
    DEFINITIVO("D", "Definitivo"),
    PROVISORIO("P", "Provisório");

    private final String codigo;
    private final String descricao;

    TipoAlvaraLocalizacao(String codigo, String descricao) {
        this.codigo = codigo;
        this.descricao = descricao;
    }

    /**
     * Has the name of EnumConverter's accessor, but this enum does not implement that interface;
     * it returns the one-letter code.
     */
    public String getValue() {
        return codigo;
    }

    public String getDescricao() {
        return descricao;
    }

    /**
     * Null when no constant has the code.
     */
    public static TipoAlvaraLocalizacao fromValue(String codigo) {
        // The match is exact and case-sensitive: "P" gives PROVISORIO, while "p" or null give
        // null.
        return Arrays.stream(values())
                .filter(tipo -> tipo.codigo.equals(codigo))
                .findFirst()
                .orElse(null);
    }
}
