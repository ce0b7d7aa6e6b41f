/*
 * Notifies users of the Estorno Deduções de Créditos em Dívida Ativa job through
 * NotificacaoClient. beforeJob announces the start with the entity and the date range, and
 * afterJob reports success or failure. Both methods read the same three job parameters and tag the
 * notification with the job type and those parameters as metadata, so receivers can relate it to
 * the run. Each message is stamped with the current time, the tenant from TenantUtils and the
 * TRIBUTOS destination, and is sent for the user id returned by SecurityUtils.
 */
package br.com.ralronex.tributos.batch.simam.estornodeducaocredito.dividaativa;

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

import lombok.AllArgsConstructor;

import org.springframework.batch.core.BatchStatus;
import org.springframework.batch.core.JobExecution;
import org.springframework.batch.core.listener.JobExecutionListenerSupport;
import org.springframework.stereotype.Component;

@AllArgsConstructor
@Component
public class EstornoDeducaoCreditoDividaAtivaJobListener extends JobExecutionListenerSupport {
    /**
     * These parameter keys double as metadata keys, so the notification carries the same names the
     * job was launched with.
     */
    private static final String ENTIDADE = "entidade";
    private static final String DATA_INICIAL = "dataInicial";
    private static final String DATA_FINAL = "dataFinal";
    private static final String JOB_TYPE = "jobType";

    private static final String ESTORNO_DEDUCAO_CREDITO_DIVIDA_ATIVA_TIPO = JobType.SIMAM_ESTORNO_DEDUCAO_CREDITO_DIVIDA_ATIVA.getTipo();
    /**
     * The prefix ends in " - " so afterJob can append a suffix, producing a title such as "...
     * Dívida Ativa - finalizado com sucesso".
     */
    private static final String ESTORNO_DEDUCAO_CREDITO_DIVIDA_ATIVA = "SIM-AM - Estorno Deduções de Créditos em Dívida Ativa - ";

    private final NotificacaoClient notificacaoClient;

    @Override
    public void beforeJob(JobExecution jobExecution) {
        super.beforeJob(jobExecution);
        // requireNonNull makes a missing entidade, dataInicial or dataFinal fail with a
        // NullPointerException before any notification is built or sent.
        final Long entidade = Objects.requireNonNull(jobExecution.getJobParameters().getLong(ENTIDADE));
        final LocalDate dataInicial = DateUtils.dateToLocalDate(Objects.requireNonNull(jobExecution.getJobParameters().getDate(DATA_INICIAL)));
        final LocalDate dataFinal = DateUtils.dateToLocalDate(Objects.requireNonNull(jobExecution.getJobParameters().getDate(DATA_FINAL)));

        // LocalDate.toString renders each date in ISO year-month-day form inside the text, while
        // the metadata receives the LocalDate objects themselves.
        final Notificacao notificacao = Notificacao.builder()
                .text(String.format("Iniciada a geração de dados de Estorno Deduções de Créditos em Dívida Ativa para a entidade %s - %s -> %s", entidade, dataInicial.toString(), dataFinal.toString()))
                .title(ESTORNO_DEDUCAO_CREDITO_DIVIDA_ATIVA)
                .time(new Date())
                .tenantId(TenantUtils.getIdentificadorTenant())
                .destinoNotificacao(DestinoNotificacao.TRIBUTOS)
                .metadata(JOB_TYPE, ESTORNO_DEDUCAO_CREDITO_DIVIDA_ATIVA_TIPO)
                .metadata(ENTIDADE, entidade)
                .metadata(DATA_INICIAL, dataInicial)
                .metadata(DATA_FINAL, dataFinal)
                .build();

        notificacaoClient.send(notificacao, SecurityUtils.getUserId());
    }

    @Override
    public void afterJob(JobExecution jobExecution) {
        super.afterJob(jobExecution);
        final Long entidade = Objects.requireNonNull(jobExecution.getJobParameters().getLong(ENTIDADE));
        final LocalDate dataInicial = DateUtils.dateToLocalDate(Objects.requireNonNull(jobExecution.getJobParameters().getDate(DATA_INICIAL)));
        final LocalDate dataFinal = DateUtils.dateToLocalDate(Objects.requireNonNull(jobExecution.getJobParameters().getDate(DATA_FINAL)));

        // Only the fields common to every outcome are set here; the status checks below add the
        // text, title and metadata.
        final Notificacao.Builder notificacao = Notificacao.builder()
                .time(new Date())
                .tenantId(TenantUtils.getIdentificadorTenant())
                .destinoNotificacao(DestinoNotificacao.TRIBUTOS);

        // A status other than COMPLETED or FAILED, such as STOPPED, matches neither branch. The
        // notification sent below then carries only the time, tenant and destination.
        if (BatchStatus.COMPLETED.equals(jobExecution.getStatus())) {
            notificacao.text(String.format("Os dados referentes aos Estornos Deduções de Créditos em Dívida Ativa da entidade %d foram gerados com sucesso.", entidade))
                    .title(ESTORNO_DEDUCAO_CREDITO_DIVIDA_ATIVA + "finalizado com sucesso")
                    .metadata(JOB_TYPE, ESTORNO_DEDUCAO_CREDITO_DIVIDA_ATIVA_TIPO)
                    .metadata(ENTIDADE, entidade)
                    .metadata(DATA_INICIAL, dataInicial)
                    .metadata(DATA_FINAL, dataFinal);
        }

        // On failure the text stays generic; the exceptions collected by the job execution go into
        // the errors metadata instead.
        if (BatchStatus.FAILED.equals(jobExecution.getStatus())) {
            notificacao.text("Não foi possível gerar os dados.")
                    .title("Erro na geração de dados do " + ESTORNO_DEDUCAO_CREDITO_DIVIDA_ATIVA)
                    .metadata(JOB_TYPE, ESTORNO_DEDUCAO_CREDITO_DIVIDA_ATIVA_TIPO)
                    .metadata(ENTIDADE, entidade)
                    .metadata(DATA_INICIAL, dataInicial)
                    .metadata(DATA_FINAL, dataFinal)
                    .metadata("errors", jobExecution.getAllFailureExceptions());
        }

        notificacaoClient.send(notificacao.build(), SecurityUtils.getUserId());
    }
}
