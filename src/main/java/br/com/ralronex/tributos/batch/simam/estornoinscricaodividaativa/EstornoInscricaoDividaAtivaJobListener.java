/*
 * Sends user notifications to the tributos destination when the SIM-AM reversal of active-debt
 * inscription job starts and ends. Both callbacks read the dataInicial and dataFinal job
 * parameters as LocalDate values and build a Notificacao. Each notification carries the current
 * time, the tenant from TenantUtils and metadata with the job type and the period. It is sent
 * through NotificacaoClient on behalf of the user id in the current security context. The end
 * notification's wording and metadata depend on whether the execution finished COMPLETED or
 * FAILED.
 */
package br.com.ralronex.tributos.batch.simam.estornoinscricaodividaativa;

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

import org.springframework.batch.core.BatchStatus;
import org.springframework.batch.core.JobExecution;
import org.springframework.batch.core.listener.JobExecutionListenerSupport;
import org.springframework.stereotype.Component;

@Component
public class EstornoInscricaoDividaAtivaJobListener extends JobExecutionListenerSupport {

    private static final String DATA_INICIAL = "dataInicial";
    private static final String DATA_FINAL = "dataFinal";
    private static final String JOB_TYPE = "jobType";

    /**
     * Resolved once from the enum and sent as the jobType metadata value, so receivers can tell
     * which batch job the notification is about.
     */
    private static final String ESTORNO_INSCRICAO_DIVIDA_ATIVA = JobType.SIMAM_ESTORNO_INSCRICAO_DIVIDA_ATIVA.getTipo();

    private final NotificacaoClient notificacaoClient;

    public EstornoInscricaoDividaAtivaJobListener(final NotificacaoClient notificacaoClient) {
        this.notificacaoClient = notificacaoClient;
    }

    @Override
    public void beforeJob(final JobExecution jobExecution) {
        super.beforeJob(jobExecution);

        // Objects.requireNonNull throws NullPointerException if the execution has no dataInicial
        // or dataFinal, so no start notification is sent in that case.
        LocalDate dataInicial = DateUtils.dateToLocalDate(Objects.requireNonNull(jobExecution.getJobParameters().getDate(DATA_INICIAL)));
        LocalDate dataFinal = DateUtils.dateToLocalDate(Objects.requireNonNull(jobExecution.getJobParameters().getDate(DATA_FINAL)));

        Notificacao notificacao = Notificacao.builder()
            .title("SIM-AM - Estorno de Inscrição de dívida ativa iniciado")
            .text(String.format("Iniciada a geração de dados de Estorno de Inscrição de dívida ativa - %s -> %s", dataInicial.toString(), dataFinal.toString()))
            .time(new Date())
            .tenantId(TenantUtils.getIdentificadorTenant())
            .destinoNotificacao(DestinoNotificacao.TRIBUTOS)
            .metadata(JOB_TYPE, ESTORNO_INSCRICAO_DIVIDA_ATIVA)
            .metadata(DATA_INICIAL, dataInicial)
            .metadata(DATA_FINAL, dataFinal)
            .build();

        // The sender is whichever user id SecurityUtils resolves on the thread that runs the
        // listener.
        notificacaoClient.send(notificacao, SecurityUtils.getUserId());
    }

    @Override
    public void afterJob(final JobExecution jobExecution) {
        super.afterJob(jobExecution);

        LocalDate dataInicial = DateUtils.dateToLocalDate(Objects.requireNonNull(jobExecution.getJobParameters().getDate(DATA_INICIAL)));
        LocalDate dataFinal = DateUtils.dateToLocalDate(Objects.requireNonNull(jobExecution.getJobParameters().getDate(DATA_FINAL)));

        // Only time, tenant and destination are set here; title, text and metadata are added below
        // according to the final status.
        final Notificacao.Builder notificacao = Notificacao.builder()
            .time(new Date())
            .tenantId(TenantUtils.getIdentificadorTenant())
            .destinoNotificacao(DestinoNotificacao.TRIBUTOS);

        // Success adds the period to both the text and the metadata.
        if(BatchStatus.COMPLETED.equals(jobExecution.getStatus())) {
            notificacao
                .title("SIM-AM - Estorno de Inscrição de Dívida Ativa finalizado com sucesso")
                .text(String.format("Os dados referentes à Estorno de Inscrição de Dívida Ativa no período %s -> %s foram gerados com sucesso.", dataInicial.toString(), dataFinal.toString()))
                .metadata(JOB_TYPE, ESTORNO_INSCRICAO_DIVIDA_ATIVA)
                .metadata(DATA_INICIAL, dataInicial)
                .metadata(DATA_FINAL, dataFinal);
        }

        // Failure adds every failure exception of the execution under the "errors" metadata key. A
        // status that is neither COMPLETED nor FAILED skips both blocks, and the notification goes
        // out without a title, text or metadata.
        if(BatchStatus.FAILED.equals(jobExecution.getStatus())) {
            notificacao
                .title("Erro na geração de dados do SIM-AM - Estorno de Inscrição de Dívida Ativa")
                .text("Não foi possível gerar os dados.")
                .metadata(JOB_TYPE, ESTORNO_INSCRICAO_DIVIDA_ATIVA)
                .metadata(DATA_INICIAL, dataInicial)
                .metadata(DATA_FINAL, dataFinal)
                .metadata("errors", jobExecution.getAllFailureExceptions());
        }

        notificacaoClient.send(notificacao.build(), SecurityUtils.getUserId());
    }
}
