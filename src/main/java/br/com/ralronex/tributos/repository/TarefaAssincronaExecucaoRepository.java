/*
 * Repository of TarefaAssincronaExecucao, listing the executions that are in a given situation.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.tarefaassincrona.SituacaoTarefaAssincronaExecucao;
import br.com.ralronex.tributos.domain.tarefaassincrona.TarefaAssincronaExecucao;

import java.util.List;

public interface TarefaAssincronaExecucaoRepository extends CrudRepository<TarefaAssincronaExecucao, Long> {

    List<TarefaAssincronaExecucao> findBySituacao(SituacaoTarefaAssincronaExecucao situacao);
}
