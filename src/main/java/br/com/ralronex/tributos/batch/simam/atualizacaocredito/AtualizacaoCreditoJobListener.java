/*
 * Sends a notification to the TRIBUTOS destination through NotificacaoClient when the credit
 * update job starts and again when it ends. Each notification carries the entidade and the date
 * range from the job parameters, both as text and as metadata. Both methods read the parameters
 * through requireNonNull, so a missing entidade, dataInicial or dataFinal throws before anything
 * is sent. afterJob first fills the fields common to every outcome, then adds text, title and
 * metadata only for COMPLETED or FAILED.
 */
package br.com.ralronex.tributos.batch.simam.atualizacaocredito;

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

@Component
@RequiredArgsConstructor
public class AtualizacaoCreditoJobListener extends JobExecutionListenerSupport {
    /**
     * These keys name the job parameters read here and are also reused as the metadata keys of the
     * notification.
     */
    private static final String ENTIDADE = "entidade";
    private static final String DATA_INICIAL = "dataInicial";
    private static final String DATA_FINAL = "dataFinal";
    private static final String JOB_TYPE = "jobType";
    /**
     * The job type string is placed in the metadata so the receiver can tell which job the
     * notification belongs to.
     */
    private static final String ATUALIZACAO_CREDITO_TIPO = JobType.SIMAM_ATUALIZACAO_CREDITO.getTipo();
    private static final String ATUALIZACAO_CREDITO= "SIM-AM - Atualização Crédito - ";

    private final NotificacaoClient notificacaoClient;


    @Override
    public void beforeJob(JobExecution jobExecution) {
        // JobExecutionListenerSupport's own methods do nothing, so the notification below is the
        // whole effect of this listener.
        super.beforeJob(jobExecution);

        // getLong returns null when the value is absent, and requireNonNull then throws a
        // NullPointerException instead of sending a notification with a null entidade.
        final Long entidade = Objects.requireNonNull(jobExecution.getJobParameters().getLong(ENTIDADE));

        final LocalDate dataInicial = DateUtils.dateToLocalDate(Objects.requireNonNull(jobExecution.getJobParameters().getDate(DATA_INICIAL)));
        final LocalDate dataFinal = DateUtils.dateToLocalDate(Objects.requireNonNull(jobExecution.getJobParameters().getDate(DATA_FINAL)));

        Notificacao notificacao = Notificacao.builder()
                .text(String.format("Iniciada a geração de dados de Atualização de Crédito para a entidade %s - %s -> %s", entidade, dataInicial.toString(), dataFinal.toString()))
                .title(ATUALIZACAO_CREDITO)
                .time(new Date())
                .tenantId(TenantUtils.getIdentificadorTenant())
                .destinoNotificacao(DestinoNotificacao.TRIBUTOS)
                .metadata(JOB_TYPE, ATUALIZACAO_CREDITO_TIPO)
                .metadata(ENTIDADE, entidade)
                .metadata(DATA_INICIAL, dataInicial)
                .metadata(DATA_FINAL, dataFinal)
                .build();

        // The notification is sent on behalf of the user id that SecurityUtils reports for the
        // current context.
        notificacaoClient.send(notificacao, SecurityUtils.getUserId());
    }

    @Override
    public void afterJob(JobExecution jobExecution) {
        super.afterJob(jobExecution);

        final Long entidade = Objects.requireNonNull(jobExecution.getJobParameters().getLong(ENTIDADE));

        final LocalDate dataInicial = DateUtils.dateToLocalDate(Objects.requireNonNull(jobExecution.getJobParameters().getDate(DATA_INICIAL)));
        final LocalDate dataFinal = DateUtils.dateToLocalDate(Objects.requireNonNull(jobExecution.getJobParameters().getDate(DATA_FINAL)));

        // Time, tenant and destination are set for every outcome, and the branches below add the
        // rest to the same builder.
        Notificacao.Builder notificacao = Notificacao.builder()
                .time(new Date())
                .tenantId(TenantUtils.getIdentificadorTenant())
                .destinoNotificacao(DestinoNotificacao.TRIBUTOS);

        // The two checks are independent, but a status matches at most one of them; any other
        // status, such as STOPPED, leaves the builder with only the common fields.
        if (BatchStatus.COMPLETED.equals(jobExecution.getStatus())) {
            notificacao
                    .text(String.format("Os dados referentes a atualização de crédito da entidade %d foram gerados com sucesso.", entidade))
                    .title(ATUALIZACAO_CREDITO + "finalizado com sucesso")
                    .metadata(JOB_TYPE, ATUALIZACAO_CREDITO_TIPO)
                    .metadata(ENTIDADE, entidade)
                    .metadata(DATA_INICIAL, dataInicial)
                    .metadata(DATA_FINAL, dataFinal);
        }

        if (BatchStatus.FAILED.equals(jobExecution.getStatus())) {
            notificacao
                    .text("Não foi possível gerar os dados.")
                    .title("Erro na geração de dados do "+ ATUALIZACAO_CREDITO)
                    .metadata(JOB_TYPE, ATUALIZACAO_CREDITO_TIPO)
                    .metadata(ENTIDADE, entidade)
                    .metadata(DATA_INICIAL, dataInicial)
                    .metadata(DATA_FINAL, dataFinal)
                    .metadata("errors", jobExecution.getAllFailureExceptions());
        }

        // Runs for every status, so a job that ends neither COMPLETED nor FAILED still sends a
        // notification without text or title.
        notificacaoClient.send(notificacao.build(), SecurityUtils.getUserId());
    }
}
