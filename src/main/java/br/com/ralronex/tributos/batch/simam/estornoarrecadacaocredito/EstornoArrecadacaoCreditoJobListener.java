/*
 * Notifies the tributos destination when the Estorno Arrecadação de Crédito job starts and again
 * when it ends, sending through NotificacaoClient as the current user. Both callbacks read the
 * dataInicial and dataFinal job parameters and attach them as metadata, together with the job
 * type. The end message depends on whether the job completed or failed.
 */
package br.com.ralronex.tributos.batch.simam.estornoarrecadacaocredito;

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

import org.springframework.batch.core.BatchStatus;
import org.springframework.batch.core.JobExecution;
import org.springframework.batch.core.listener.JobExecutionListenerSupport;
import org.springframework.stereotype.Component;

@RequiredArgsConstructor
@Component
public class EstornoArrecadacaoCreditoJobListener extends JobExecutionListenerSupport {

    private static final String PREFIXO = "SIM-AM - Estorno Arrecadação de Crédito - ";

    /**
     * The job parameter names are reused as metadata keys in the notifications.
     */
    private static final String DATA_INICIAL = "dataInicial";
    private static final String DATA_FINAL = "dataFinal";
    private static final String JOB_TYPE = "jobType";
    private static final String ESTORNO_ARRECADACAO_CREDITO = JobType.SIMAM_ESTORNO_ARRECADACAO_CREDITO.getTipo();

    private final NotificacaoClient notificacaoClient;

    @Override
    public void beforeJob(JobExecution jobExecution) {
        super.beforeJob(jobExecution);
        // requireNonNull throws a NullPointerException when a date parameter is absent, before any
        // notification is built or sent.
        LocalDate dataInicial = DateUtils.dateToLocalDate(Objects.requireNonNull(jobExecution.getJobParameters().getDate(DATA_INICIAL)));
        LocalDate dataFinal = DateUtils.dateToLocalDate(Objects.requireNonNull(jobExecution.getJobParameters().getDate(DATA_FINAL)));

        Notificacao notificacao = Notificacao.builder()
                .text(PREFIXO + "iniciado")
                .title(String.format("Foi iniciada a geração de dados de Estorno Arrecadação de Crédito - %s -> %s", dataInicial.toString(), dataFinal.toString()))
                .time(new Date())
                .tenantId(TenantUtils.getIdentificadorTenant())
                .destinoNotificacao(DestinoNotificacao.TRIBUTOS)
                .metadata(JOB_TYPE, ESTORNO_ARRECADACAO_CREDITO)
                .metadata(DATA_INICIAL, dataInicial)
                .metadata(DATA_FINAL, dataFinal)
                .build();
        // The message is sent with the user id from SecurityUtils.getUserId. It carries the tenant
        // taken from TenantUtils.
        notificacaoClient.send(notificacao, SecurityUtils.getUserId());
    }

    @Override
    public void afterJob(JobExecution jobExecution) {
        super.afterJob(jobExecution);
        LocalDate dataInicial = DateUtils.dateToLocalDate(Objects.requireNonNull(jobExecution.getJobParameters().getDate(DATA_INICIAL)));
        LocalDate dataFinal = DateUtils.dateToLocalDate(Objects.requireNonNull(jobExecution.getJobParameters().getDate(DATA_FINAL)));

        // Only time, tenant and destination are common to every outcome. Text, title and metadata
        // are added below according to the final status.
        Notificacao.Builder notificacao = Notificacao.builder()
                .time(new Date())
                .tenantId(TenantUtils.getIdentificadorTenant())
                .destinoNotificacao(DestinoNotificacao.TRIBUTOS);

        // A completed job gets a success text and a title naming the period as dataInicial ->
        // dataFinal, both in ISO form.
        if (BatchStatus.COMPLETED.equals(jobExecution.getStatus())) {
            notificacao.text(PREFIXO + "finalizado com sucesso")
                    .title(String.format("Os dados referentes a Arrecadação de Crédito no período %s -> %s foram gerados com sucesso.", dataInicial.toString(), dataFinal.toString()))
                    .metadata(JOB_TYPE, ESTORNO_ARRECADACAO_CREDITO)
                    .metadata(DATA_INICIAL, dataInicial)
                    .metadata(DATA_FINAL, dataFinal);
        }

        // A failed job also carries every failure exception of the job execution under the errors
        // metadata key.
        if (BatchStatus.FAILED.equals(jobExecution.getStatus())) {
            notificacao.text("Erro na geração de dados do SIM-AM - Arrecadação de Crédito")
                    .title("Não foi possível gerar os dados.")
                    .metadata(JOB_TYPE, ESTORNO_ARRECADACAO_CREDITO)
                    .metadata(DATA_INICIAL, dataInicial)
                    .metadata(DATA_FINAL, dataFinal)
                    .metadata("errors", jobExecution.getAllFailureExceptions());
        }

        // Any other status, such as STOPPED, reaches this send with no text, title or metadata
        // set, because neither branch ran.
        notificacaoClient.send(notificacao.build(), SecurityUtils.getUserId());
    }

}
