/*
 * Notifies the tributos destination when the deduction job starts and when it ends, using the
 * entidade and date range from the job parameters. After the job, the service's error check runs
 * first. Any exception it throws marks the job FAILED and is added to the failures. The final
 * value update runs only when the exit code is not FAILED. The closing notification's text and
 * title are then picked from the resulting BatchStatus.
 */
package br.com.ralronex.tributos.batch.simam.deducaocredito.dividaativa;

import br.com.ralronex.gateway.client.service.NotificacaoClient;
import br.com.ralronex.gateway.dto.DestinoNotificacao;
import br.com.ralronex.gateway.dto.Notificacao;
import br.com.ralronex.tributos.domain.JobType;
import br.com.ralronex.tributos.security.SecurityUtils;
import br.com.ralronex.tributos.service.simam.DeducaoCreditoDividaAtivaService;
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
public class DeducaoCreditoDividaAtivaJobListener extends JobExecutionListenerSupport {

    /**
     * These key names serve both to read the job parameters and to label the notification
     * metadata.
     */
    private static final String ENTIDADE = "entidade";
    private static final String DATA_INICIAL = "dataInicial";
    private static final String DATA_FINAL = "dataFinal";
    private static final String JOB_TYPE = "jobType";
    /**
     * Job type tag put in each notification's metadata.
     */
    private static final String DEDUCAO_CREDITO_DIVIDA_ATIVA_TIPO = JobType.SIMAM_DEDUCAO_CREDITO_DIVIDA_ATIVA.getTipo();
    private static final String DEDUCAO_CREDITO_DIVIDA_ATIVA = "SIM-AM - Deduções de Créditos em Dívida Ativa - ";

    private final NotificacaoClient notificacaoClient;
    private final DeducaoCreditoDividaAtivaService deducaoCreditoDividaAtivaService;

    @Override
    public void beforeJob(JobExecution jobExecution) {
        super.beforeJob(jobExecution);

        // A missing entidade, dataInicial or dataFinal parameter throws NullPointerException here,
        // before any notification is sent.
        Long entidade = Objects.requireNonNull(jobExecution.getJobParameters().getLong(ENTIDADE));
        LocalDate dataInicial = DateUtils.dateToLocalDate(Objects.requireNonNull(jobExecution.getJobParameters().getDate(DATA_INICIAL)));
        LocalDate dataFinal = DateUtils.dateToLocalDate(Objects.requireNonNull(jobExecution.getJobParameters().getDate(DATA_FINAL)));

        Notificacao notificacao = Notificacao.builder()
                .text(String.format("Iniciada a geração de dados das Deduções de Créditos em Dívida Ativa para a entidade %s - %s -> %s",
                        entidade, dataInicial.toString(), dataFinal.toString()))
                .title(DEDUCAO_CREDITO_DIVIDA_ATIVA)
                .time(new Date())
                .tenantId(TenantUtils.getIdentificadorTenant())
                .destinoNotificacao(DestinoNotificacao.TRIBUTOS)
                .metadata(JOB_TYPE, DEDUCAO_CREDITO_DIVIDA_ATIVA_TIPO)
                .metadata(ENTIDADE, entidade)
                .metadata(DATA_INICIAL, dataInicial)
                .metadata(DATA_FINAL, dataFinal)
                .build();
        // The notification is sent on behalf of the current user's id.
        notificacaoClient.send(notificacao, SecurityUtils.getUserId());
    }

    @Override
    public void afterJob(JobExecution jobExecution) {
        super.afterJob(jobExecution);

        // The same three parameters are read again, because nothing is kept from beforeJob.
        Long entidade = Objects.requireNonNull(jobExecution.getJobParameters().getLong(ENTIDADE));
        LocalDate dataInicial = DateUtils.dateToLocalDate(Objects.requireNonNull(jobExecution.getJobParameters().getDate(DATA_INICIAL)));
        LocalDate dataFinal = DateUtils.dateToLocalDate(Objects.requireNonNull(jobExecution.getJobParameters().getDate(DATA_FINAL)));

        try {
            // Errors are signalled by exceptions. Catching Exception turns any of them into a
            // FAILED status and exit status, and keeps the exception for the failure notification.
            deducaoCreditoDividaAtivaService.verificarErrors(entidade, dataInicial, dataFinal);
        } catch (Exception error) {
            jobExecution.setStatus(BatchStatus.FAILED);
            jobExecution.setExitStatus(ExitStatus.FAILED);
            jobExecution.addFailureException(error);
        }

        // This tests the exit code, not the BatchStatus. A FAILED exit code, whether set by a step
        // or by the catch above, skips the update. COMPLETED or STOPPED exit codes let it run.
        if (!ExitStatus.FAILED.getExitCode().equals(jobExecution.getExitStatus().getExitCode())) {
            deducaoCreditoDividaAtivaService.atualizaValorFinal(entidade, dataInicial, dataFinal);
        }

        // Time, tenant and destination are shared by every outcome. Text, title and metadata are
        // added below only for COMPLETED or FAILED.
        Notificacao.Builder notificacao = Notificacao.builder()
                .time(new Date())
                .tenantId(TenantUtils.getIdentificadorTenant())
                .destinoNotificacao(DestinoNotificacao.TRIBUTOS);

        if (BatchStatus.COMPLETED.equals(jobExecution.getStatus())) {
            notificacao.text(String.format("Os dados referentes as Deduções de Créditos em Dívida Ativa da entidade %d foram gerados com sucesso.", entidade))
                    .title(DEDUCAO_CREDITO_DIVIDA_ATIVA + "finalizado com sucesso")
                    .metadata(JOB_TYPE, DEDUCAO_CREDITO_DIVIDA_ATIVA_TIPO)
                    .metadata(ENTIDADE, entidade)
                    .metadata(DATA_INICIAL, dataInicial)
                    .metadata(DATA_FINAL, dataFinal);
        }

        // With any other status, such as STOPPED, neither branch applies. The notification is then
        // sent with only the shared fields.
        if (BatchStatus.FAILED.equals(jobExecution.getStatus())) {
            notificacao.text("Não foi possível gerar os dados.")
                    .title("Erro na geração de dados do SIM-AM - Deduções de Créditos em Dívida Ativa - ")
                    .metadata(JOB_TYPE, DEDUCAO_CREDITO_DIVIDA_ATIVA_TIPO)
                    .metadata(ENTIDADE, entidade)
                    .metadata(DATA_INICIAL, dataInicial)
                    .metadata(DATA_FINAL, dataFinal)
                    .metadata("errors", jobExecution.getAllFailureExceptions());
        }

        notificacaoClient.send(notificacao.build(), SecurityUtils.getUserId());
    }
}
