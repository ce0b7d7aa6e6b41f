/*
 * Repository of TarefaAssincrona. It checks whether an execution is already PROCESSANDO for a task
 * of a given type that carries a matching parameter.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.tarefaassincrona.TarefaAssincrona;
import br.com.ralronex.tributos.domain.tarefaassincrona.TipoParametro;
import br.com.ralronex.tributos.domain.tarefaassincrona.TipoTarefaAssincrona;

import java.util.Collection;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface TarefaAssincronaRepository extends CrudRepository<TarefaAssincrona, Long> {

    /**
     * True when any execution in PROCESSANDO belongs to a task of the given type that has a
     * parameter with this chave whose valor is one of valores. A null tipoParametro makes its
     * clause true, so parameters of any tipo are accepted.
     */
    @Query("select count(e) > 0 from TarefaAssincronaExecucao e join e.tarefaAssincrona t join t.parametros p "
            + "where t.tipo = :tipo and p.chave = :chave and p.valor in :valores "
            + "and e.situacao = br.com.ralronex.tributos.domain.tarefaassincrona.SituacaoTarefaAssincronaExecucao.PROCESSANDO "
            + "and (:tipoParametro is null or p.tipo = :tipoParametro)")
    boolean existsExecucaoProcessando(@Param("tipo") TipoTarefaAssincrona tipo, @Param("chave") String chave,
                                      @Param("valores") Collection<String> valores,
                                      @Param("tipoParametro") TipoParametro tipoParametro);
}
