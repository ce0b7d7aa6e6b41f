/*
 * A tenant datasource hook: each call of process logs, calls invalidarExecucoesProcessando on the
 * service, logs again and returns the given datasource unchanged. TarefaAssincronaConfiguration
 * creates it only when multitenant.enabled is true, with a lazy service proxy.
 */
package br.com.ralronex.tributos.config;

import br.com.ralronex.multitenant.hook.TenantAfterRegisterDataSource;
import br.com.ralronex.tributos.service.TarefaAssincronaExecucaoService;

import javax.sql.DataSource;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;

@AllArgsConstructor
@Slf4j
public class TarefaAssincronaAfterCreateDatasource implements TenantAfterRegisterDataSource {

    private final TarefaAssincronaExecucaoService tarefaAssincronaExecucaoService;

    @Override
    public DataSource process(DataSource dataSource) {
        log.info("Início da invalidação das execuções das tarefas assíncronas");
        tarefaAssincronaExecucaoService.invalidarExecucoesProcessando();
        log.info("Fim da invalidação das execuções das tarefas assíncronas");
        return dataSource;
    }
}
