/*
 * Registers an EnumCodeConverter for SituacaoTarefaAssincronaExecucao, typed on String, which JPA
 * applies by itself to every attribute of that enum in any entity.
 */
package br.com.ralronex.tributos.converter;

import br.com.ralronex.core.converter.EnumCodeConverter;
import br.com.ralronex.tributos.domain.tarefaassincrona.SituacaoTarefaAssincronaExecucao;

import javax.persistence.Converter;

@Converter(autoApply = true)
public class SituacaoTarefaAssincronaExecucaoConverter extends EnumCodeConverter<SituacaoTarefaAssincronaExecucao, String> {

    public SituacaoTarefaAssincronaExecucaoConverter() {
        super(SituacaoTarefaAssincronaExecucao.class);
    }
}
