/*
 * Lists the states of one task run. Each state carries a string that EnumConverter exposes through
 * getValue, and each string is currently identical to the constant's name.
 */
package br.com.ralronex.tributos.domain.tarefaassincrona;

import br.com.ralronex.core.enumerable.EnumConverter;

public enum SituacaoTarefaAssincronaExecucao implements EnumConverter<SituacaoTarefaAssincronaExecucao, String> {
    PROCESSANDO("PROCESSANDO"),
    FINALIZADA("FINALIZADA"),
    ERRO("ERRO"),
    INVALIDADA("INVALIDADA");

    /**
     * Changing one of these strings changes what getValue returns, while the constant name stays
     * the same.
     */
    private final String value;

    SituacaoTarefaAssincronaExecucao(String value) {
        this.value = value;
    }

    @Override
    public String getValue() {
        return value;
    }
}
