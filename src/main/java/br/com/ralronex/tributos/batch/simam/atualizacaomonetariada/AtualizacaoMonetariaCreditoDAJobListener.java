/*
 * Wraps the monetary update job with notifications and a final consistency pass. beforeJob sends a
 * start notice for the dataInicial to dataFinal period. afterJob runs the service's error check
 * and marks the job failed if that check throws. It applies the final value update only when the
 * exit code is not FAILED, then sends a success or failure notice. Both hooks require the two date
 * job parameters and use the same metadata keys, so a consumer can match the start notice with the
 * end notice.
 */
package br.com.ralronex.tributos.batch.simam.atualizacaomonetariada;

import br.com.ralronex.gateway.client.service.NotificacaoClient;
import br.com.ralronex.gateway.dto.DestinoNotificacao;
import br.com.ralronex.gateway.dto.Notificacao;
import br.com.ralronex.tributos.domain.JobType;
import br.com.ralronex.tributos.security.SecurityUtils;
import br.com.ralronex.tributos.service.simam.AtualizacaoDividaAtivaService;
import br.com.ralronex.tributos.util.DateUtils;
import br.com.ralronex.tributos.utils.TenantUtils;

import java.time.LocalDate;
import java.util.Date;
import java.util.Objects;

import lombok.RequiredArgsConstructor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.batch.core.BatchStatus;
import org.springframework.batch.core.ExitStatus;
import org.springframework.batch.core.JobExecution;
import org.springframework.batch.core.listener.JobExecutionListenerSupport;
import org.springframework.stereotype.Component;

@Component
@RequiredArgsConstructor
public class AtualizacaoMonetariaCreditoDAJobListener extends JobExecutionListenerSupport {

    private static final Logger LOGGER = LoggerFactory.getLogger(AtualizacaoMonetariaCreditoDAJobListener.class);
    private static String PREFIXO = "SIM-AM - Atualização Monetária da Dívida Ativa - ";

    private static final String DATA_INICIAL = "dataInicial";
    private static final String DATA_FINAL = "dataFinal";
    private static final String JOB_TYPE = "jobType";
    /**
     * Resolved once, when the class loads, from the JobType enum, and sent as the jobType metadata
     * in every notice.
     */
    private static final String ATUALIZACAO_CREDITO = JobType.SIMAM_ATUALIZACAO_MONETARIA_CREDITO_DA.getTipo();


    private final NotificacaoClient notificacaoClient;
    private final AtualizacaoDividaAtivaService atualizacaoDividaAtivaService;

    @Override
    public void beforeJob(JobExecution jobExecution) {

        super.beforeJob(jobExecution);

        // requireNonNull makes a job launched without dataInicial or dataFinal fail here with a
        // NullPointerException, before any notice is sent.
        LocalDate dataInicial = DateUtils.dateToLocalDate(Objects.requireNonNull(jobExecution.getJobParameters().getDate(DATA_INICIAL)));
        LocalDate dataFinal = DateUtils.dateToLocalDate(Objects.requireNonNull(jobExecution.getJobParameters().getDate(DATA_FINAL)));

        Notificacao notificacao = Notificacao.builder()
            .text(PREFIXO + "iniciado")
            .title(String.format("Foi iniciada a geração de dados de Atualização Monetária da Dívida Ativa - %s -> %s", dataInicial.toString(), dataFinal.toString()))
            .time(new Date())
            .tenantId(TenantUtils.getIdentificadorTenant())
            .destinoNotificacao(DestinoNotificacao.TRIBUTOS)
            .metadata(JOB_TYPE, ATUALIZACAO_CREDITO)
            .metadata(DATA_INICIAL, dataInicial)
            .metadata(DATA_FINAL, dataFinal)
            .build();
        // The user id comes from SecurityUtils at send time, the same call used for the final
        // notice.
        notificacaoClient.send(notificacao, SecurityUtils.getUserId());
    }

    @Override
    public void afterJob(JobExecution jobExecution) {
        super.afterJob(jobExecution);

        LocalDate dataInicial = DateUtils.dateToLocalDate(Objects.requireNonNull(jobExecution.getJobParameters().getDate(DATA_INICIAL)));
        LocalDate dataFinal = DateUtils.dateToLocalDate(Objects.requireNonNull(jobExecution.getJobParameters().getDate(DATA_FINAL)));

        // Marcado como failure caso tenha erro
        try {
            atualizacaoDividaAtivaService.verificarErrors(dataInicial, dataFinal);
        } catch (Exception error) {
            // Both statuses are set because the exit code drives the check below and the batch
            // status selects the failure notice. The exception is kept so that it appears in the
            // errors metadata.
            jobExecution.setStatus(BatchStatus.FAILED);
            jobExecution.setExitStatus(ExitStatus.FAILED);
            jobExecution.addFailureException(error);
        }

        // Executa quando não tem erro
        if (!ExitStatus.FAILED.getExitCode().equals(jobExecution.getExitStatus().getExitCode())) {
            atualizacaoDividaAtivaService.atualizaValorFinal(dataInicial, dataFinal);
        }

        // Notificação
        Notificacao.Builder notificacao = Notificacao.builder()
            .time(new Date())
            .tenantId(TenantUtils.getIdentificadorTenant())
            .destinoNotificacao(DestinoNotificacao.TRIBUTOS);

        // A status other than COMPLETED or FAILED, such as STOPPED, matches neither branch, so the
        // notice is sent with only time, tenant and destination.
        if (BatchStatus.COMPLETED.equals(jobExecution.getStatus())) {
            notificacao
                .text(PREFIXO + "finalizado com sucesso")
                .title(String.format("Os dados referentes a Atualização Monetária da Dívida Ativa no período %s -> %s foram gerados com sucesso.", dataInicial.toString(), dataFinal.toString()))
                .metadata(JOB_TYPE, ATUALIZACAO_CREDITO)
                .metadata(DATA_INICIAL, dataInicial)
                .metadata(DATA_FINAL, dataFinal);
        }

        if (BatchStatus.FAILED.equals(jobExecution.getStatus())) {
            notificacao
                .text("Erro na geração de dados do SIM-AM - Atualização Monetária da Dívida Ativa")
                .title("Não foi possível gerar os dados.")
                .metadata(JOB_TYPE, ATUALIZACAO_CREDITO)
                .metadata(DATA_INICIAL, dataInicial)
                .metadata(DATA_FINAL, dataFinal)
                .metadata("errors", jobExecution.getAllFailureExceptions());

        }

        notificacaoClient.send(notificacao.build(), SecurityUtils.getUserId());
    }
}
