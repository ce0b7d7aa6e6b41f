/*
 * Sends notifications around the date-range debt-registration job. At start it reports the
 * required start and end dates. At the end it picks a success or error message from the final
 * status, and the job type and date metadata are attached only inside those two branches. Dates
 * are converted to LocalDate and shown in ISO form.
 */
package br.com.ralronex.tributos.batch.simam.inscricaodividaativa;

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
public class InscricaoDividaAtivaJobListener extends JobExecutionListenerSupport {

    private static final String DATA_INICIAL = "dataInicial";
    private static final String DATA_FINAL = "dataFinal";
    private static final String JOB_TYPE = "jobType";
    private static final String INSCRICAO_DIVIDA_ATIVA = JobType.SIMAM_INSCRICAO_DIVIDA_ATIVA.getTipo();

    private final NotificacaoClient notificacaoClient;

    public InscricaoDividaAtivaJobListener(NotificacaoClient notificacaoClient) {
        this.notificacaoClient = notificacaoClient;
    }

    @Override
    public void beforeJob(JobExecution jobExecution) {
        super.beforeJob(jobExecution);

        // Both dates are required. A missing one throws NullPointerException before the start
        // notification is sent.
        LocalDate dataInicial = DateUtils.dateToLocalDate(Objects.requireNonNull(jobExecution.getJobParameters().getDate(DATA_INICIAL)));
        LocalDate dataFinal = DateUtils.dateToLocalDate(Objects.requireNonNull(jobExecution.getJobParameters().getDate(DATA_FINAL)));


        Notificacao notificacao = Notificacao.builder()
                .title("SIM-AM - Inscrição de dívida ativa iniciado")
                .text(String.format("Iniciada a geração de dados de Inscrição de dívida ativa - %s -> %s", dataInicial.toString(), dataFinal.toString()))
                .time(new Date())
                .tenantId(TenantUtils.getIdentificadorTenant())
                .destinoNotificacao(DestinoNotificacao.TRIBUTOS)
                .metadata(JOB_TYPE, INSCRICAO_DIVIDA_ATIVA)
                .metadata(DATA_INICIAL, dataInicial)
                .metadata(DATA_FINAL, dataFinal)
                .build();

        notificacaoClient.send(notificacao, SecurityUtils.getUserId());
    }


    @Override
    public void afterJob(JobExecution jobExecution) {
        super.afterJob(jobExecution);

        LocalDate dataInicial = DateUtils.dateToLocalDate(Objects.requireNonNull(jobExecution.getJobParameters().getDate(DATA_INICIAL)));
        LocalDate dataFinal = DateUtils.dateToLocalDate(Objects.requireNonNull(jobExecution.getJobParameters().getDate(DATA_FINAL)));

        // Only time, tenant and destination are common here, unlike the implantation listener.
        Notificacao.Builder notificacao = Notificacao.builder()
                .time(new Date())
                .tenantId(TenantUtils.getIdentificadorTenant())
                .destinoNotificacao(DestinoNotificacao.TRIBUTOS);

        // For statuses other than COMPLETED or FAILED, neither branch runs. The notification is
        // then sent without title, text or job metadata.
        if (BatchStatus.COMPLETED.equals(jobExecution.getStatus())) {
            notificacao.title("SIM-AM - Inscrição de Dívida Ativa finalizado com sucesso")
                    .text(String.format("Os dados referentes à Inscrição de Dívida Ativa no período %s -> %s foram gerados com sucesso.", dataInicial.toString(), dataFinal.toString()))
                    .metadata(JOB_TYPE, INSCRICAO_DIVIDA_ATIVA)
                    .metadata(DATA_INICIAL, dataInicial)
                    .metadata(DATA_FINAL, dataFinal);
        }

        if (BatchStatus.FAILED.equals(jobExecution.getStatus())) {
            notificacao
                    .title("Erro na geração de dados do SIM-AM - Inscrição de Dívida Ativa")
                    .text("Não foi possível gerar os dados.")
                    .metadata(JOB_TYPE, INSCRICAO_DIVIDA_ATIVA)
                    .metadata(DATA_INICIAL, dataInicial)
                    .metadata(DATA_FINAL, dataFinal)
                    .metadata("errors", jobExecution.getAllFailureExceptions());
        }

        // The notification is sent after every job run, whatever the final status.
        notificacaoClient.send(notificacao.build(), SecurityUtils.getUserId());
    }

}
