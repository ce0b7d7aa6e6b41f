/*
 * Runs once per petition id read by the step and asks EnviarPeticaoService to build the grouped
 * petition and CDA file, returning the resulting Documento to the writer. Each item runs inside
 * its own Hystrix request context, which is opened first and shut down in a finally block whether
 * the call succeeds or throws. beforeStep must run before process, because process reads the
 * stored StepExecution to log job and step ids. An EnvioArquivoProcuradoriaException is only
 * logged and turns into a null result; an IOException or any other exception propagates.
 */
package br.com.ralronex.tributos.batch.enviopeticaoprocuradoria;

import br.com.ralronex.client.headers.relay.HystrixRequestVariableDefaultHeaders;
import br.com.ralronex.tributos.domain.Documento;
import br.com.ralronex.tributos.service.documento.EnviarPeticaoService;
import br.com.ralronex.tributos.service.exception.EnvioArquivoProcuradoriaException;

import com.netflix.hystrix.strategy.concurrency.HystrixRequestContext;

import java.io.IOException;
import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.batch.core.StepExecution;
import org.springframework.batch.core.annotation.BeforeStep;
import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.batch.item.ItemProcessor;
import org.springframework.stereotype.Component;

@Component
@StepScope
public class EnvioPeticaoProcuradoriaBatchProcessor implements ItemProcessor<Long, Documento> {

    private static final Logger LOGGER = LoggerFactory.getLogger(EnvioPeticaoProcuradoriaBatchProcessor.class);

    /**
     * Set by beforeStep; process dereferences it on its first line, so it must be assigned before
     * the first item.
     */
    private StepExecution stepExecution;

    private EnviarPeticaoService enviarPeticaoService;

    public EnvioPeticaoProcuradoriaBatchProcessor(EnviarPeticaoService enviarPeticaoService) {
        this.enviarPeticaoService = enviarPeticaoService;
    }

    @BeforeStep
    public void beforeStep(StepExecution stepExecution) {
        this.stepExecution = stepExecution;
    }

    @Override
    public Documento process(Long idPeticao) throws IOException {
        LOGGER.info("ExecutionId: {}, StepId: {}, ReadCount: {}",
                stepExecution.getJobExecution().getId(), stepExecution.getId(), stepExecution.getReadCount());
        LOGGER.info("Executando geração do arquivo agrupado de Petição e CDAs para envio a Procuradoria. Petição: {}", idPeticao);
        // The context is opened per item and closed in the finally below, so no Hystrix request
        // state carries from one petition to the next.
        HystrixRequestContext context = inicializeContextHystrix();
        try {
            return enviarPeticaoService.agruparArquivoPeticaoLoteCda(idPeticao);
        } catch (EnvioArquivoProcuradoriaException envioArquivoProcuradoriaException) {
            // This exception is taken to mean the petition was already sent; returning null below
            // makes Spring Batch filter the item, so the writer never receives it.
            LOGGER.info("Petição {} já está marcado como enviado para Procuradoria!", idPeticao);
        } finally {
            LOGGER.debug("Fechando o contexto do Hystrix!");
            context.shutdown();
        }
        return null;
    }

    /**
     * Initializes a Hystrix request context on the current thread and gives it an empty
     * default-header map before returning it for the caller to shut down.
     */
    private static HystrixRequestContext inicializeContextHystrix() {
        LOGGER.debug("Opening context Hystrix!");
        HystrixRequestContext context = HystrixRequestContext.initializeContext();
        HystrixRequestVariableDefaultHeaders.getInstance().set(new HashMap<>());
        return context;
    }
}
