/*
 * Sends a notification to the TRIBUTOS destination when the job starts and another when it ends,
 * for the current tenant and user. Both callbacks read the dataInicial and dataFinal job
 * parameters and put them, with the job type, in the notification metadata. afterJob picks the
 * text and title from the execution's final status.
 */
package br.com.ralronex.tributos.batch.simam.estornodeducaocredito;

import br.com.ralronex.gateway.client.service.NotificacaoClient;
import br.com.ralronex.gateway.dto.DestinoNotificacao;
import br.com.ralronex.gateway.dto.Notificacao;
import br.com.ralronex.tributos.domain.JobType;
import br.com.ralronex.tributos.security.SecurityUtils;
import br.com.ralronex.tributos.util.DateUtils;
import br.com.ralronex.tributos.utils.TenantUtils;

import java.time.LocalDate;
import java.util.Date;

import lombok.AllArgsConstructor;

import org.springframework.batch.core.BatchStatus;
import org.springframework.batch.core.JobExecution;
import org.springframework.batch.core.listener.JobExecutionListenerSupport;
import org.springframework.stereotype.Component;

import static java.util.Objects.requireNonNull;

@Component
@AllArgsConstructor
public class EstornoDeducaoCreditoJobListener extends JobExecutionListenerSupport {

    private static final String ENTIDADE = "entidade";
    private static final String DATA_INICIAL = "dataInicial";
    private static final String DATA_FINAL = "dataFinal";
    private static final String JOB_TYPE = "jobType";
    /**
     * Value sent under the jobType metadata key in every notification that carries metadata.
     */
    private static final String ESTORNO_DEDUCAO_CREDITO = JobType.SIMAM_ESTORNO_DEDUCAO_CREDITO_NAO_INSCRITO_EM_DA.getTipo();

    private final NotificacaoClient notificacaoClient;

    @Override
    public void beforeJob(JobExecution jobExecution) {
        super.beforeJob(jobExecution);
        // requireNonNull makes the callback throw NullPointerException when either date parameter
        // is absent, before any notification is built or sent.
        LocalDate dataInicial = DateUtils.dateToLocalDate(requireNonNull(jobExecution.getJobParameters().getDate(DATA_INICIAL)));
        LocalDate dataFinal = DateUtils.dateToLocalDate(requireNonNull(jobExecution.getJobParameters().getDate(DATA_FINAL)));
        var notificacao = Notificacao.builder()
                .text("SIM-AM - Estorno Dedução de Crédito iniciado")
                .title(String.format("Foi iniciada a geração de dados de Dedução de Crédito - %s -> %s", dataInicial.toString(), dataFinal.toString()))
                .time(new Date())
                .tenantId(TenantUtils.getIdentificadorTenant())
                .destinoNotificacao(DestinoNotificacao.TRIBUTOS)
                .metadata(JOB_TYPE, ESTORNO_DEDUCAO_CREDITO)
                .metadata(DATA_INICIAL, dataInicial)
                .metadata(DATA_FINAL, dataFinal)
                .build();
        notificacaoClient.send(notificacao, SecurityUtils.getUserId());
    }

    @Override
    public void afterJob(JobExecution jobExecution) {
        super.afterJob(jobExecution);
        LocalDate dataInicial = DateUtils.dateToLocalDate(requireNonNull(jobExecution.getJobParameters().getDate(DATA_INICIAL)));
        LocalDate dataFinal = DateUtils.dateToLocalDate(requireNonNull(jobExecution.getJobParameters().getDate(DATA_FINAL)));
        // Only time, tenant and destination are set for every outcome; text, title and metadata
        // are added below depending on the status.
        Notificacao.Builder notificacao = Notificacao.builder()
                .time(new Date())
                .tenantId(TenantUtils.getIdentificadorTenant())
                .destinoNotificacao(DestinoNotificacao.TRIBUTOS);
        // COMPLETED and FAILED exclude each other; for any other final status, such as STOPPED,
        // neither block runs and the notification is sent with no text, title or metadata.
        if (BatchStatus.COMPLETED.equals(jobExecution.getStatus())) {
            notificacao.text("SIM-AM - EStorno Dedução de Crédito finalizado com sucesso")
                    .title(String.format("Os dados referentes aos Estornos de Deduções de Crédito no período %s -> %s foram gerados com sucesso.", dataInicial.toString(), dataFinal.toString()))
                    .metadata(JOB_TYPE, ESTORNO_DEDUCAO_CREDITO)
                    .metadata(DATA_INICIAL, dataInicial)
                    .metadata(DATA_FINAL, dataFinal);
        }
        if (BatchStatus.FAILED.equals(jobExecution.getStatus())) {
            notificacao.text("Erro na geração de dados do SIM-AM - Estorno Dedução de Crédito")
                    .title("Não foi possível gerar os dados.")
                    .metadata(JOB_TYPE, ESTORNO_DEDUCAO_CREDITO)
                    .metadata(DATA_INICIAL, dataInicial)
                    .metadata(DATA_FINAL, dataFinal)
                    .metadata("errors", jobExecution.getAllFailureExceptions());
        }
        // Runs for every outcome, after whichever status block applied.
        this.notificacaoClient.send(notificacao.build(), SecurityUtils.getUserId());
    }
}
