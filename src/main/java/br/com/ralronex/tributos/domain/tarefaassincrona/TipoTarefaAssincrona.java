/*
 * Each of the five task kinds stores a string code equal to its own constant name and returns it
 * from getValue, so code and name() agree for every constant as long as both are changed together.
 */
package br.com.ralronex.tributos.domain.tarefaassincrona;

import br.com.ralronex.core.enumerable.EnumConverter;

public enum TipoTarefaAssincrona implements EnumConverter<TipoTarefaAssincrona, String> {
    IMPRESSAO_CDA_LOTE("IMPRESSAO_CDA_LOTE"),
    IMPRESSAO_COMUNICADO_LOTE("IMPRESSAO_COMUNICADO_LOTE"),
    IMPRESSAO_PETICAO_LOTE("IMPRESSAO_PETICAO_LOTE"),
    INTEGRACAO_CONTABIL_DIA("INTEGRACAO_CONTABIL_DIA"),
    VERIFICACAO_PAGAMENTO_LOTE("VERIFICACAO_PAGAMENTO_LOTE");

    private final String value;

    TipoTarefaAssincrona(String value) {
        this.value = value;
    }

    @Override
    public String getValue() {
        return value;
    }
}
