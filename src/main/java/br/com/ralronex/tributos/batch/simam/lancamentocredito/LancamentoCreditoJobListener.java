/*
 * Sends start and end notifications for the credit-posting batch job and, unless the job's exit
 * code is FAILED, updates final values for the job's date range. Spring Batch calls beforeJob once
 * before the first step and afterJob once after the run ends. Both methods read the dataInicial
 * and dataFinal Date parameters and convert them to LocalDate. Each notification is tagged with
 * the job type, both dates, the current tenant and the current user id.
 */
package br.com.ralronex.tributos.batch.simam.lancamentocredito;

import br.com.ralronex.gateway.client.service.NotificacaoClient;
import br.com.ralronex.gateway.dto.DestinoNotificacao;
import br.com.ralronex.gateway.dto.Notificacao;
import br.com.ralronex.tributos.domain.JobType;
import br.com.ralronex.tributos.security.SecurityUtils;
import br.com.ralronex.tributos.service.FormaCorrecaoService;
import br.com.ralronex.tributos.service.simam.LancamentoCreditoService;
import br.com.ralronex.tributos.util.DateUtils;
import br.com.ralronex.tributos.utils.TenantUtils;

import java.time.LocalDate;
import java.util.Date;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.batch.core.BatchStatus;
import org.springframework.batch.core.ExitStatus;
import org.springframework.batch.core.JobExecution;
import org.springframework.batch.core.listener.JobExecutionListenerSupport;
import org.springframework.stereotype.Component;

@Component
public class LancamentoCreditoJobListener extends JobExecutionListenerSupport {

    private static final Logger LOGGER = LoggerFactory.getLogger(LancamentoCreditoJobListener.class);
    private static final String DATA_INICIAL = "dataInicial";
    private static final String DATA_FINAL = "dataFinal";
    private static final String JOB_TYPE = "jobType";
    /**
     * Resolved once when the class loads; used as the jobType metadata in every notification this
     * listener builds, the error case included.
     */
    private static final String LANCAMENTO_CREDITO = JobType.SIMAM_LANCAMENTO_CREDITO.getTipo();

    private final NotificacaoClient notificacaoClient;
    private final LancamentoCreditoService lancamentoCreditoService;
    private final FormaCorrecaoService formaCorrecaoService;

    /**
     * Spring supplies all collaborators through this single constructor, and the fields are final,
     * so they are set once per listener bean.
     */
    public LancamentoCreditoJobListener(NotificacaoClient notificacaoClient,
                                        LancamentoCreditoService lancamentoCreditoService,
                                        FormaCorrecaoService formaCorrecaoService) {
        this.notificacaoClient = notificacaoClient;
        this.lancamentoCreditoService = lancamentoCreditoService;
        this.formaCorrecaoService = formaCorrecaoService;
    }

    @Override
    public void beforeJob(JobExecution jobExecution) {
        super.beforeJob(jobExecution);
        // A missing parameter fails here with a NullPointerException before any notification is
        // sent; afterJob repeats the same two lookups.
        LocalDate dataInicial = DateUtils.dateToLocalDate(Objects.requireNonNull(
                jobExecution.getJobParameters().getDate(DATA_INICIAL)));
        LocalDate dataFinal = DateUtils.dateToLocalDate(Objects.requireNonNull(
                jobExecution.getJobParameters().getDate(DATA_FINAL)));
        // The dates appear twice: in the title as ISO year-month-day text from LocalDate.toString,
        // and in the metadata as LocalDate values.
        Notificacao notificacao = Notificacao.builder()
                .text("SIM-AM - Lançamento de Crédito iniciado")
                .title(String.format("Foi iniciada a geração de dados de Lançamento de Crédito - %s -> %s", dataInicial.toString(), dataFinal.toString()))
                .time(new Date())
                .tenantId(TenantUtils.getIdentificadorTenant())
                .destinoNotificacao(DestinoNotificacao.TRIBUTOS)
                .metadata(JOB_TYPE, LANCAMENTO_CREDITO)
                .metadata(DATA_INICIAL, dataInicial)
                .metadata(DATA_FINAL, dataFinal).build();
        // The recipient is the user id from SecurityUtils, read at the moment the job starts.
        notificacaoClient.send(notificacao, SecurityUtils.getUserId());
    }

    @Override
    public void afterJob(JobExecution jobExecution) {
        super.afterJob(jobExecution);
        LocalDate dataInicial = DateUtils.dateToLocalDate(Objects.requireNonNull(
                jobExecution.getJobParameters().getDate(DATA_INICIAL)));
        LocalDate dataFinal = DateUtils.dateToLocalDate(Objects.requireNonNull(
                jobExecution.getJobParameters().getDate(DATA_FINAL)));

        // This compares exit codes rather than BatchStatus, so any exit code other than FAILED
        // triggers the update, STOPPED included. The update runs before the end notification, so
        // an exception here also skips the send below.
        if (!ExitStatus.FAILED.getExitCode().equals(jobExecution.getExitStatus().getExitCode())) {
            this.lancamentoCreditoService.atualizaValorFinal(dataInicial, dataFinal);
        }

        // Only time, tenant and destination are set here; the branches below add text, title and
        // metadata. A final status that is neither COMPLETED nor FAILED, for example STOPPED,
        // therefore sends a notification carrying just these three fields.
        Notificacao.Builder notificacao = Notificacao.builder().time(new Date()).tenantId(TenantUtils.getIdentificadorTenant()).destinoNotificacao(DestinoNotificacao.TRIBUTOS);
        if (BatchStatus.COMPLETED.equals(jobExecution.getStatus())) {
            notificacao.text("SIM-AM - Lançamento de Crédito finalizado com sucesso")
                    .title(String.format("Os dados referentes ao Lançamento de Crédito no período %s -> %s foram gerados com sucesso.", dataInicial.toString(), dataFinal.toString()))
                    .metadata(JOB_TYPE, LANCAMENTO_CREDITO)
                    .metadata(DATA_INICIAL, dataInicial)
                    .metadata(DATA_FINAL, dataFinal);
        }
        // On failure the title holds no dates, and the errors metadata holds the failure
        // exceptions recorded on the job and on its steps.
        if (BatchStatus.FAILED.equals(jobExecution.getStatus())) {
            notificacao.text("Erro na geração de dados do SIM-AM - Lançamento de Crédito")
                    .title("Não foi possível gerar os dados.")
                    .metadata(JOB_TYPE, LANCAMENTO_CREDITO)
                    .metadata(DATA_INICIAL, dataInicial)
                    .metadata(DATA_FINAL, dataFinal)
                    .metadata("errors", jobExecution.getAllFailureExceptions());
        }
        // Sent for every final status, even when neither branch above matched.
        notificacaoClient.send(notificacao.build(), SecurityUtils.getUserId());
    }

}
