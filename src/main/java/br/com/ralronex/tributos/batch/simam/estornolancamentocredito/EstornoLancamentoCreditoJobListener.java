/*
 * Sends tributos notifications when the SIM-AM credit-entry reversal job starts and ends. It
 * follows the same flow as the inscription-reversal listener: read dataInicial and dataFinal as
 * LocalDate, build a Notificacao with the time, tenant, destination and metadata, and send it for
 * the current user. The end notification depends on whether the final status is COMPLETED or
 * FAILED.
 */
package br.com.ralronex.tributos.batch.simam.estornolancamentocredito;

import br.com.ralronex.gateway.client.service.NotificacaoClient;
import br.com.ralronex.gateway.dto.DestinoNotificacao;
import br.com.ralronex.gateway.dto.Notificacao;
import br.com.ralronex.tributos.domain.JobType;
import br.com.ralronex.tributos.security.SecurityUtils;
import br.com.ralronex.tributos.util.DateUtils;
import br.com.ralronex.tributos.utils.TenantUtils;

import java.time.LocalDate;
import java.util.Date;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.batch.core.BatchStatus;
import org.springframework.batch.core.JobExecution;
import org.springframework.batch.core.listener.JobExecutionListenerSupport;
import org.springframework.stereotype.Component;

@Component
public class EstornoLancamentoCreditoJobListener extends JobExecutionListenerSupport {

    private static final Logger LOGGER = LoggerFactory.getLogger(EstornoLancamentoCreditoJobListener.class);

    private static final String DATA_INICIAL = "dataInicial";
    private static final String DATA_FINAL = "dataFinal";
    private static final String JOB_TYPE = "jobType";

    /**
     * Sent as the jobType metadata so receivers can tell this job's notifications apart.
     */
    private static final String ESTORNO_LANCAMENTO_CREDITO = JobType.SIMAM_ESTORNO_LANCAMENTO_CREDITO.getTipo();

    private final NotificacaoClient notificacaoClient;

    public EstornoLancamentoCreditoJobListener(final NotificacaoClient notificacaoClient) {
        this.notificacaoClient = notificacaoClient;
    }

    @Override
    public void beforeJob(final JobExecution jobExecution) {
        super.beforeJob(jobExecution);

        // A missing date parameter throws NullPointerException here, and the start notification is
        // not sent.
        LocalDate dataInicial = DateUtils.dateToLocalDate(Objects.requireNonNull(jobExecution.getJobParameters().getDate(DATA_INICIAL)));
        LocalDate dataFinal = DateUtils.dateToLocalDate(Objects.requireNonNull(jobExecution.getJobParameters().getDate(DATA_FINAL)));

        Notificacao notificacao = Notificacao.builder()
                .text("SIM-AM - Estorno de Lançamento de Crédito iniciado")
                .title(String.format("Foi iniciada a geração de dados Estorno de Lançamento de Crédito - %s -> %s", dataInicial.toString(), dataFinal.toString()))
                .time(new Date())
                .tenantId(TenantUtils.getIdentificadorTenant())
                .destinoNotificacao(DestinoNotificacao.TRIBUTOS)
                .metadata(JOB_TYPE, ESTORNO_LANCAMENTO_CREDITO)
                .metadata(DATA_INICIAL, dataInicial)
                .metadata(DATA_FINAL, dataFinal)
                .build();

        // The sender is the user id SecurityUtils resolves on the listener's thread.
        notificacaoClient.send(notificacao, SecurityUtils.getUserId());
    }

    @Override
    public void afterJob(final JobExecution jobExecution) {
        super.afterJob(jobExecution);

        LocalDate dataInicial = DateUtils.dateToLocalDate(Objects.requireNonNull(jobExecution.getJobParameters().getDate(DATA_INICIAL)));
        LocalDate dataFinal = DateUtils.dateToLocalDate(Objects.requireNonNull(jobExecution.getJobParameters().getDate(DATA_FINAL)));

        // Common fields only; the status checks below add the message and metadata.
        final Notificacao.Builder notificacao = Notificacao.builder()
            .time(new Date())
            .tenantId(TenantUtils.getIdentificadorTenant())
            .destinoNotificacao(DestinoNotificacao.TRIBUTOS);

        // On success the period appears in the message and in the metadata.
        if(BatchStatus.COMPLETED.equals(jobExecution.getStatus())) {
            notificacao
                .text("SIM-AM - Estorno de Lançamento de Crédito finalizado com sucesso")
                .title(String.format("Os dados referentes ao Estorno de Lançamento de Crédito no período %s -> %s foram gerados com sucesso.", dataInicial.toString(), dataFinal.toString()))
                .metadata(JOB_TYPE, ESTORNO_LANCAMENTO_CREDITO)
                .metadata(DATA_INICIAL, dataInicial)
                .metadata(DATA_FINAL, dataFinal);
        }

        // On failure, all failure exceptions of the execution go under the "errors" metadata key.
        // Any other status skips both blocks and sends only time, tenant and destination.
        if(BatchStatus.FAILED.equals(jobExecution.getStatus())) {
            notificacao
                .text("Erro na geração de dados do SIM-AM - Estorno de Lançamento de Crédito")
                .title("Não foi possível gerar os dados.")
                .metadata(JOB_TYPE, ESTORNO_LANCAMENTO_CREDITO)
                .metadata(DATA_INICIAL, dataInicial)
                .metadata(DATA_FINAL, dataFinal)
                .metadata("errors", jobExecution.getAllFailureExceptions());
        }

        notificacaoClient.send(notificacao.build(), SecurityUtils.getUserId());
    }
}
