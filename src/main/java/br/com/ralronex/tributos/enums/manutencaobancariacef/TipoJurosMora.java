/*
 * Late-interest kinds, each pairing a Long code, used only for lookup, with the text the service
 * receives.
 */
package br.com.ralronex.tributos.enums.manutencaobancariacef;

import java.util.Arrays;

/**
 * Kind of juros de mora, sent in JUROS_MORA/TIPO as the descricao. fromValue takes the id of
 * CNAB240CodigoJuros, which follows the CNAB240 juros codes.
 */
public enum TipoJurosMora {
    /**
     * Codes 1 to 3 are contiguous, so any other code is rejected.
     */
    VALOR_POR_DIA(1L, "VALOR_POR_DIA"),
    TAXA_MENSAL(2L, "TAXA_MENSAL"),
    ISENTO(3L, "ISENTO");

    private final Long codigo;
    private final String descricao;

    TipoJurosMora(Long codigo, String descricao) {
        this.codigo = codigo;
        this.descricao = descricao;
    }

    /**
     * Scans the constants in order. For example, fromValue(2L) returns TAXA_MENSAL, while 4L or
     * null throws IllegalArgumentException.
     */
    public static TipoJurosMora fromValue(Long codigo) {
        return Arrays.stream(values())
                .filter(tipo -> tipo.codigo.equals(codigo))
                .findFirst()
                .orElseThrow(() -> new IllegalArgumentException("Tipo de juros de mora inválido: " + codigo));
    }

    public String getDescricao() {
        return descricao;
    }
}
