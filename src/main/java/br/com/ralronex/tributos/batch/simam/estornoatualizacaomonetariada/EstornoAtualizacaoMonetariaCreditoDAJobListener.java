/*
 * Sends a notification to the TRIBUTOS destination when the reversal job starts and another when
 * it ends. Both carry the current time, the tenant from TenantUtils and the job's date range, and
 * the user id passed to send comes from SecurityUtils. The end message depends on the job's final
 * status, so a maintainer adding a status must extend afterJob.
 */
package br.com.ralronex.tributos.batch.simam.estornoatualizacaomonetariada;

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

import lombok.RequiredArgsConstructor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.batch.core.BatchStatus;
import org.springframework.batch.core.JobExecution;
import org.springframework.batch.core.listener.JobExecutionListenerSupport;
import org.springframework.stereotype.Component;

@Component
@RequiredArgsConstructor
public class EstornoAtualizacaoMonetariaCreditoDAJobListener extends JobExecutionListenerSupport {

    private static final Logger LOGGER = LoggerFactory.getLogger(EstornoAtualizacaoMonetariaCreditoDAJobListener.class);
    private static String PREFIXO = "SIM-AM - Estorno Atualização Monetária da Dívida Ativa - ";
    private static final String DATA_INICIAL = "dataInicial";
    private static final String DATA_FINAL = "dataFinal";
    private static final String JOB_TYPE = "jobType";
    /**
     * Job type added as jobType metadata to the start message and to the completed and failed
     * messages, next to both dates.
     */
    private static final String ESTORNO_ATUALIZACAO_CREDITO = JobType.SIMAM_ESTORNO_ATUALIZACAO_MONETARIA_CREDITO_DA.getTipo();

    private final NotificacaoClient notificacaoClient;

    @Override
    public void beforeJob(final JobExecution jobExecution) {
        super.beforeJob(jobExecution);

        // Both dates are required. A missing one throws NullPointerException before the start
        // notification is sent, which stops the job before its steps run.
        final LocalDate dataInicial = DateUtils.dateToLocalDate(Objects.requireNonNull(jobExecution.getJobParameters().getDate(DATA_INICIAL)));
        final LocalDate dataFinal = DateUtils.dateToLocalDate(Objects.requireNonNull(jobExecution.getJobParameters().getDate(DATA_FINAL)));

        // The title shows the range as ISO text, for example the start date, an arrow and the end
        // date. The same LocalDate values also go into the metadata under dataInicial and
        // dataFinal.
        final Notificacao notificacao = Notificacao.builder()
                .text(PREFIXO + "iniciado")
                .title(String.format("Foi iniciada a geração de dados de Estorno Atualização Monetária da Dívida Ativa - %s -> %s", dataInicial.toString(), dataFinal.toString()))
                .time(new Date())
                .tenantId(TenantUtils.getIdentificadorTenant())
                .destinoNotificacao(DestinoNotificacao.TRIBUTOS)
                .metadata(JOB_TYPE, ESTORNO_ATUALIZACAO_CREDITO)
                .metadata(DATA_INICIAL, dataInicial)
                .metadata(DATA_FINAL, dataFinal)
                .build();

        notificacaoClient.send(notificacao, SecurityUtils.getUserId());
    }

    @Override
    public void afterJob(final JobExecution jobExecution) {
        super.afterJob(jobExecution);

        // Unlike the start listener, this runs after the steps, so a missing date here throws only
        // after all processing has finished and no end notification is sent.
        LocalDate dataInicial = DateUtils.dateToLocalDate(Objects.requireNonNull(jobExecution.getJobParameters().getDate(DATA_INICIAL)));
        LocalDate dataFinal = DateUtils.dateToLocalDate(Objects.requireNonNull(jobExecution.getJobParameters().getDate(DATA_FINAL)));

        // The common fields go into the builder first. Text, title and metadata are added only
        // when the final status is COMPLETED or FAILED.
        final Notificacao.Builder notificacao = Notificacao.builder()
                .time(new Date())
                .tenantId(TenantUtils.getIdentificadorTenant())
                .destinoNotificacao(DestinoNotificacao.TRIBUTOS);

        if (BatchStatus.COMPLETED.equals(jobExecution.getStatus())) {
            notificacao.text(PREFIXO + "finalizado com sucesso")
                    .title(String.format("Os dados referentes a Estorno Atualização Monetária da Dívida Ativa no período %s -> %s foram gerados com sucesso.",
                            dataInicial.toString(), dataFinal.toString()))
                    .metadata(JOB_TYPE, ESTORNO_ATUALIZACAO_CREDITO)
                    .metadata(DATA_INICIAL, dataInicial)
                    .metadata(DATA_FINAL, dataFinal);
        }

        // The failure message also attaches every exception collected by the job execution, under
        // the errors metadata key.
        if (BatchStatus.FAILED.equals(jobExecution.getStatus())) {
            notificacao.text("Erro na geração de dados do SIM-AM - Estorno Atualização Monetária da Dívida Ativa")
                    .title("Não foi possível gerar os dados.")
                    .metadata(JOB_TYPE, ESTORNO_ATUALIZACAO_CREDITO)
                    .metadata(DATA_INICIAL, dataInicial)
                    .metadata(DATA_FINAL, dataFinal)
                    .metadata("errors", jobExecution.getAllFailureExceptions());
        }

        // Sent for any final status. For a status other than COMPLETED or FAILED, such as STOPPED,
        // the notification carries only time, tenant and destination.
        notificacaoClient.send(notificacao.build(), SecurityUtils.getUserId());
    }
}
