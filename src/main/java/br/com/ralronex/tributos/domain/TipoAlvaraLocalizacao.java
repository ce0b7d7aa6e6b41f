package br.com.ralronex.tributos.domain;

import java.util.Arrays;

/**
 * Subtype of a document, stored in Documento.subTipo (one character). No subtype is defined yet,
 * so fromValue finds none and the document shows no subtype description.
 */
public enum TipoAlvaraLocalizacao {
    ;

    private final String codigo;
    private final String descricao;

    TipoAlvaraLocalizacao(String codigo, String descricao) {
        this.codigo = codigo;
        this.descricao = descricao;
    }

    public String getDescricao() {
        return descricao;
    }

    /**
     * Null when no constant has the code.
     */
    public static TipoAlvaraLocalizacao fromValue(String codigo) {
        return Arrays.stream(values())
                .filter(tipo -> tipo.codigo.equals(codigo))
                .findFirst()
                .orElse(null);
    }
}
