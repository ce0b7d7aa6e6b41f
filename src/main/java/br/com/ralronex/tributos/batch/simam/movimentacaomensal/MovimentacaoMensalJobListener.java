/*
 * Sends a start notification and an end notification for the monthly-movement job. Each is tagged
 * with the job type, the dataInicial and dataFinal parameters as LocalDate, the current tenant and
 * the current user id. Spring Batch calls beforeJob once before the first step and afterJob once
 * after the job finishes, whatever its status. Unlike the credit-posting listener, this one only
 * sends notifications and calls no service that changes data.
 */
package br.com.ralronex.tributos.batch.simam.movimentacaomensal;

import br.com.ralronex.gateway.client.service.NotificacaoClient;
import br.com.ralronex.gateway.dto.DestinoNotificacao;
import br.com.ralronex.gateway.dto.Notificacao;
import br.com.ralronex.tributos.domain.JobType;
import br.com.ralronex.tributos.security.SecurityUtils;
import br.com.ralronex.tributos.util.DateUtils;
import br.com.ralronex.tributos.utils.TenantUtils;

import com.itextpdf.text.log.Logger;
import com.itextpdf.text.log.LoggerFactory;

import java.time.LocalDate;
import java.util.Date;
import java.util.Objects;

import org.springframework.batch.core.BatchStatus;
import org.springframework.batch.core.JobExecution;
import org.springframework.batch.core.listener.JobExecutionListenerSupport;
import org.springframework.stereotype.Component;

@Component
public class MovimentacaoMensalJobListener extends JobExecutionListenerSupport {

    private static final Logger LOGGER = LoggerFactory.getLogger(MovimentacaoMensalJobListener.class);
    private static final String DATA_INICIAL = "dataInicial";
    private static final String DATA_FINAL = "dataFinal";
    private static final String JOB_TYPE = "jobType";
    /**
     * Same string the job is registered under in MovimentacaoMensalBatchConfig, so the jobType
     * metadata matches the job name.
     */
    private static final String MOVIMENTACAO_MENSAL = JobType.SIMAM_MOVIMENTACAO_MENSAL.getTipo();

    private final NotificacaoClient notificacaoClient;

    public MovimentacaoMensalJobListener(NotificacaoClient notificacaoClient) {
        this.notificacaoClient = notificacaoClient;
    }

    @Override
    public void beforeJob(JobExecution jobExecution) {
        super.beforeJob(jobExecution);
        // The job validator already requires both keys at launch. requireNonNull is a second guard
        // that throws NullPointerException here, before anything is sent, if getDate yields null.
        LocalDate dataInicial = DateUtils.dateToLocalDate(Objects.requireNonNull(
                jobExecution.getJobParameters().getDate(DATA_INICIAL)));
        LocalDate dataFinal = DateUtils.dateToLocalDate(Objects.requireNonNull(
                jobExecution.getJobParameters().getDate(DATA_FINAL)));
        // The dates appear twice: in the title as ISO year-month-day text, and under the
        // dataInicial and dataFinal metadata keys as LocalDate values.
        Notificacao notificacao = Notificacao.builder()
                .text("SIM-AM - Movimentação Mensal iniciada")
                .title(String.format("Foi iniciada a geração de dados de Movimentação Mensal - %s -> %s", dataInicial.toString(), dataFinal.toString()))
                .time(new Date())
                .tenantId(TenantUtils.getIdentificadorTenant())
                .destinoNotificacao(DestinoNotificacao.TRIBUTOS)
                .metadata(JOB_TYPE, MOVIMENTACAO_MENSAL)
                .metadata(DATA_INICIAL, dataInicial)
                .metadata(DATA_FINAL, dataFinal).build();
        // The recipient is the user id from SecurityUtils, read when the job starts.
        notificacaoClient.send(notificacao, SecurityUtils.getUserId());
    }

    @Override
    public void afterJob(JobExecution jobExecution) {
        super.afterJob(jobExecution);
        LocalDate dataInicial = DateUtils.dateToLocalDate(Objects.requireNonNull(
                jobExecution.getJobParameters().getDate(DATA_INICIAL)));
        LocalDate dataFinal = DateUtils.dateToLocalDate(Objects.requireNonNull(
                jobExecution.getJobParameters().getDate(DATA_FINAL)));

        // The shared fields are set first; text, title and metadata are added only for COMPLETED
        // or FAILED. Any other final status, such as STOPPED, produces a notification with just
        // time, tenant and destination.
        Notificacao.Builder notificacao = Notificacao.builder().time(new Date()).tenantId(TenantUtils.getIdentificadorTenant()).destinoNotificacao(DestinoNotificacao.TRIBUTOS);
        if (BatchStatus.COMPLETED.equals(jobExecution.getStatus())) {
            notificacao.text("SIM-AM - Movimentação Mensal finalizada com sucesso")
                    .title(String.format("Os dados referentes a Movimentação Mensal no período %s -> %s foram gerados com sucesso.", dataInicial.toString(), dataFinal.toString()))
                    .metadata(JOB_TYPE, MOVIMENTACAO_MENSAL)
                    .metadata(DATA_INICIAL, dataInicial)
                    .metadata(DATA_FINAL, dataFinal);
        }
        // The failure title carries no dates. Instead, the errors metadata lists the failure
        // exceptions from the job and its steps, including the one from the step that stopped the
        // chain.
        if (BatchStatus.FAILED.equals(jobExecution.getStatus())) {
            notificacao.text("Erro na geração de dados do SIM-AM - Movimentação Mensal")
                    .title("Não foi possível gerar os dados.")
                    .metadata(JOB_TYPE, MOVIMENTACAO_MENSAL)
                    .metadata(DATA_INICIAL, dataInicial)
                    .metadata(DATA_FINAL, dataFinal)
                    .metadata("errors", jobExecution.getAllFailureExceptions());
        }
        // Sent for every final status, whichever branch matched or none.
        notificacaoClient.send(notificacao.build(), SecurityUtils.getUserId());
    }

}
