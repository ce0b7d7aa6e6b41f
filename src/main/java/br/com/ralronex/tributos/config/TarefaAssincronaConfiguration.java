/*
 * Arranges for TarefaAssincronaExecucaoService.invalidarExecucoesProcessando to run, through one
 * of two nested configurations chosen by multitenant.enabled. When that setting is absent or
 * false, a listener calls the method on every ContextRefreshedEvent, but only if the
 * stop-running-jobs-on-start setting is true, the same setting that gates the batch listener. When
 * it is true, a TarefaAssincronaAfterCreateDatasource hook is registered instead, without
 * consulting that setting.
 */
package br.com.ralronex.tributos.config;

import br.com.ralronex.tributos.service.TarefaAssincronaExecucaoService;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.ApplicationListener;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Lazy;
import org.springframework.context.event.ContextRefreshedEvent;

@Configuration
public class TarefaAssincronaConfiguration {

    @Configuration
    @ConditionalOnProperty(value = "multitenant.enabled", havingValue = "false", matchIfMissing = true)
    public static class TarefaAssincronaOnPremiseConfiguration {

        @Bean
        @ConditionalOnProperty(value = "ralronex.batch.stop-running-jobs-on-start", havingValue = "true")
        public ApplicationListener<ContextRefreshedEvent> invalidarExecucoesProcessando(TarefaAssincronaExecucaoService tarefaAssincronaExecucaoService) {
            return event -> tarefaAssincronaExecucaoService.invalidarExecucoesProcessando();
        }

    }

    @Configuration
    @ConditionalOnProperty(value = "multitenant.enabled", havingValue = "true")
    public static class TarefaAssincronaTenantConfiguration {

        @Bean
        public TarefaAssincronaAfterCreateDatasource tarefaAssincronaAfterCreateDatasource(@Lazy TarefaAssincronaExecucaoService tarefaAssincronaExecucaoService) {
            return new TarefaAssincronaAfterCreateDatasource(tarefaAssincronaExecucaoService);
        }

    }
}
