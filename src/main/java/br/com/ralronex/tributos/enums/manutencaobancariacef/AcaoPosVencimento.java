/*
 * Post-due actions, each pairing a Long code used for lookup with the text sent to the service.
 */
package br.com.ralronex.tributos.enums.manutencaobancariacef;

import java.util.Arrays;

/**
 * Action after vencimento, sent in POS_VENCIMENTO/ACAO as the descricao. The codigo is compared with
 * CNAB240CodigoProtesto.getCodigo(), so it is a Long.
 */
public enum AcaoPosVencimento {
    /**
     * The codes are not contiguous: 1 and 3 exist, and 2 has no constant.
     */
    PROTESTAR(1L, "PROTESTAR"),
    DEVOLVER(3L, "DEVOLVER");

    private final Long codigo;
    private final String descricao;

    AcaoPosVencimento(Long codigo, String descricao) {
        this.codigo = codigo;
        this.descricao = descricao;
    }

    /**
     * Linear scan over the constants. For example, fromValue(3L) returns DEVOLVER, while 2L or
     * null throws IllegalArgumentException.
     */
    public static AcaoPosVencimento fromValue(Long codigo) {
        return Arrays.stream(values())
                .filter(acao -> acao.codigo.equals(codigo))
                .findFirst()
                .orElseThrow(() -> new IllegalArgumentException("Ação pós vencimento inválida: " + codigo));
    }

    public Long getCodigo() {
        return codigo;
    }

    public String getDescricao() {
        return descricao;
    }
}
