/*
 * Numbers the twelve SIM-AM record kinds and turns a code back into its kind.
 */
package br.com.ralronex.tributos.enums;

import br.com.ralronex.core.exception.EloValidationException;

import java.util.Arrays;

/**
 * Kind of SIM-AM file record kept in the file maintenance screens. The names are the JSON type ids
 * of BaseArquivoSimAmDTO; the codigo is what the screens send as tipo-registro.
 */
public enum TipoRegistroSimAm {
    LANCAMENTO_CREDITO(1L),
    ESTORNO_LANCAMENTO_CREDITO(2L),
    ATUALIZACAO_MONETARIA_CREDITO(3L),
    ESTORNO_ATUALIZACAO_MONETARIA_CREDITO(4L),
    DEDUCAO_CREDITO(5L),
    ESTORNO_DEDUCAO_CREDITO(6L),
    INSCRICAO_CREDITO_DIVIDA_ATIVA(7L),
    ESTORNO_INSCRICAO_CREDITO_DIVIDA_ATIVA(8L),
    ATUALIZACAO_MONETARIA_CREDITO_DIVIDA_ATIVA(9L),
    ESTORNO_ATUALIZACAO_MONETARIA_CREDITO_DIVIDA_ATIVA(10L),
    DEDUCAO_CREDITO_DIVIDA_ATIVA(11L),
    ESTORNO_DEDUCAO_CREDITO_DIVIDA_ATIVA(12L);

    /**
     * Codes must stay unique; with a duplicate, getByCodigo would always return the first constant
     * that has it.
     */
    private final Long codigo;

    TipoRegistroSimAm(Long codigo) {
        this.codigo = codigo;
    }

    public Long getCodigo() {
        return codigo;
    }

    /**
     * A code of no record kind is a validation error (400).
     */
    public static TipoRegistroSimAm getByCodigo(Long codigo) {
        // Scans the constants in order. For example, 7L gives INSCRICAO_CREDITO_DIVIDA_ATIVA. A
        // null code matches nothing and is rejected with the text null, and 13L is rejected as
        // well.
        return Arrays.stream(values())
                .filter(tipo -> tipo.codigo.equals(codigo))
                .findFirst()
                .orElseThrow(() -> new EloValidationException(String.format("Tipo de registro SIM-AM inválido: %s", codigo)));
    }
}
