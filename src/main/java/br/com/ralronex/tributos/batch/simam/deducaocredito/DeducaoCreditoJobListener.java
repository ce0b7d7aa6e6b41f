/*
 * Sends notifications around a run of the credit-deduction job. beforeJob announces the start and
 * the period taken from the job parameters. afterJob runs the service's error check, applies the
 * final-value update only when the run has not failed, then reports success or failure. Both
 * notifications go out on behalf of the current user and tenant. A failure found by the check is
 * recorded on the JobExecution itself, so the status tests that follow in afterJob see it.
 */
package br.com.ralronex.tributos.batch.simam.deducaocredito;

import br.com.ralronex.gateway.client.service.NotificacaoClient;
import br.com.ralronex.gateway.dto.DestinoNotificacao;
import br.com.ralronex.gateway.dto.Notificacao;
import br.com.ralronex.tributos.domain.JobType;
import br.com.ralronex.tributos.security.SecurityUtils;
import br.com.ralronex.tributos.service.simam.DeducaoCreditoService;
import br.com.ralronex.tributos.util.DateUtils;
import br.com.ralronex.tributos.utils.TenantUtils;

import java.time.LocalDate;
import java.util.Date;
import java.util.Objects;

import lombok.RequiredArgsConstructor;

import org.springframework.batch.core.BatchStatus;
import org.springframework.batch.core.ExitStatus;
import org.springframework.batch.core.JobExecution;
import org.springframework.batch.core.listener.JobExecutionListenerSupport;
import org.springframework.stereotype.Component;

@Component
@RequiredArgsConstructor
public class DeducaoCreditoJobListener extends JobExecutionListenerSupport {

    /**
     * These are job parameter keys and must match the names the job is launched with; a missing
     * entidade or date stops the callback with a NullPointerException from requireNonNull.
     */
    private static final String ENTIDADE = "entidade";
    private static final String DATA_INICIAL = "dataInicial";
    private static final String DATA_FINAL = "dataFinal";
    private static final String JOB_TYPE = "jobType";
    /**
     * Job type value placed in the metadata of every notification this listener builds, on start,
     * success and failure alike.
     */
    private static final String DEDUCAO_CREDITO = JobType.SIMAM_DEDUCAO_CREDITO_NAO_INSCRITO_EM_DA.getTipo();

    private final NotificacaoClient notificacaoClient;
    private final DeducaoCreditoService deducaoCreditoService;

    @Override
    public void beforeJob(JobExecution jobExecution) {
        super.beforeJob(jobExecution);
        // The parameter is converted from Date to LocalDate, so the title and metadata show the
        // ISO yyyy-MM-dd form.
        LocalDate dataInicial = DateUtils.dateToLocalDate(Objects.requireNonNull(jobExecution
            .getJobParameters()
            .getDate(DATA_INICIAL)));

        LocalDate dataFinal = DateUtils.dateToLocalDate(Objects.requireNonNull(jobExecution
            .getJobParameters()
            .getDate(DATA_FINAL)));

        Notificacao notificacao = Notificacao.builder()
            .text("SIM-AM - Dedução de Crédito iniciado")
            .title(String.format("Foi iniciada a geração de dados de Dedução de Crédito - %s -> %s", dataInicial.toString(), dataFinal.toString()))
            .time(new Date())
            .tenantId(TenantUtils.getIdentificadorTenant())
            .destinoNotificacao(DestinoNotificacao.TRIBUTOS)
            .metadata(JOB_TYPE, DEDUCAO_CREDITO)
            .metadata(DATA_INICIAL, dataInicial)
            .metadata(DATA_FINAL, dataFinal)
            .build();

        notificacaoClient.send(notificacao, SecurityUtils.getUserId());
    }

    @Override
    public void afterJob(JobExecution jobExecution) {
        super.afterJob(jobExecution);

        Long entidade = Objects.requireNonNull(jobExecution
            .getJobParameters()
            .getLong(ENTIDADE));

        LocalDate dataInicial = DateUtils.dateToLocalDate(Objects.requireNonNull(jobExecution
            .getJobParameters()
            .getDate(DATA_INICIAL)));

        LocalDate dataFinal = DateUtils.dateToLocalDate(Objects.requireNonNull(jobExecution
            .getJobParameters()
            .getDate(DATA_FINAL)));

        // Any exception from the check turns the run into a failure: status, exit status and
        // failure list are all set here, so the test below skips atualizaValorFinal and the FAILED
        // branch builds the error notification.
        try {
            deducaoCreditoService.verificarErrors(entidade, dataInicial, dataFinal);
        } catch (Exception error) {
            jobExecution.setStatus(BatchStatus.FAILED);
            jobExecution.setExitStatus(ExitStatus.FAILED);
            jobExecution.addFailureException(error);
        }

        // Exit codes are compared rather than statuses, so a run that already ended with a FAILED
        // exit code before this listener also skips the final-value update.
        if (!ExitStatus.FAILED
            .getExitCode()
            .equals(jobExecution
                .getExitStatus()
                .getExitCode())) {

            deducaoCreditoService.atualizaValorFinal(entidade, dataInicial, dataFinal);
        }

        // These fields are common to every outcome; text, title and metadata are added only for
        // COMPLETED or FAILED, so any other status, such as STOPPED, sends a notification with
        // just time, tenant and destination.
        Notificacao.Builder notificacao = Notificacao.builder()
            .time(new Date())
            .tenantId(TenantUtils.getIdentificadorTenant())
            .destinoNotificacao(DestinoNotificacao.TRIBUTOS);

        if (BatchStatus.COMPLETED.equals(jobExecution.getStatus())) {
            notificacao.text("SIM-AM - Dedução de Crédito finalizado com sucesso")
                .title(String.format("Os dados referentes as Deduções de Crédito no período %s -> %s foram gerados com sucesso.", dataInicial.toString(), dataFinal.toString()))
                .metadata(JOB_TYPE, DEDUCAO_CREDITO)
                .metadata(DATA_INICIAL, dataInicial)
                .metadata(DATA_FINAL, dataFinal);
        }

        // The error notification carries every failure exception of the execution, including the
        // one added by the catch above.
        if (BatchStatus.FAILED.equals(jobExecution.getStatus())) {
            notificacao.text("Erro na geração de dados do SIM-AM - Dedução de Crédito")
                .title("Não foi possível gerar os dados.")
                .metadata(JOB_TYPE, DEDUCAO_CREDITO)
                .metadata(DATA_INICIAL, dataInicial)
                .metadata(DATA_FINAL, dataFinal)
                .metadata("errors", jobExecution.getAllFailureExceptions());
        }

        notificacaoClient.send(notificacao.build(), SecurityUtils.getUserId());
    }
}
