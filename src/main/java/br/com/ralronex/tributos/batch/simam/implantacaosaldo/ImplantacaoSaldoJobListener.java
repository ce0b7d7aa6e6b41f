/*
 * Runs around the balance implantation job. Before it, the listener links the ImplantacaoSaldo
 * control record named by idControle to the current job execution and announces the start. After
 * it, the listener reloads that record, marks it AGUARDANDO_CONTABILIZACAO if the job completed,
 * and sends a success or failure notice. Both callbacks read the same four job parameters and
 * throw if any of them is missing or the control record does not exist. Notifications go to the
 * TRIBUTOS destination, tagged with the current tenant and sent on behalf of the current user.
 */
package br.com.ralronex.tributos.batch.simam.implantacaosaldo;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.gateway.client.service.NotificacaoClient;
import br.com.ralronex.gateway.dto.DestinoNotificacao;
import br.com.ralronex.gateway.dto.Notificacao;
import br.com.ralronex.tributos.domain.JobType;
import br.com.ralronex.tributos.domain.batch.BatchJobExecution;
import br.com.ralronex.tributos.domain.simam.ImplantacaoSaldo;
import br.com.ralronex.tributos.dto.integracaocontabil.SituacaoImplantacaoSaldo;
import br.com.ralronex.tributos.repository.simam.ImplantacaoSaldoRepository;
import br.com.ralronex.tributos.security.SecurityUtils;
import br.com.ralronex.tributos.util.DateUtils;
import br.com.ralronex.tributos.utils.TenantUtils;

import java.time.LocalDate;
import java.util.Date;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.batch.core.BatchStatus;
import org.springframework.batch.core.JobExecution;
import org.springframework.batch.core.listener.JobExecutionListenerSupport;
import org.springframework.stereotype.Component;

@Component
public class ImplantacaoSaldoJobListener extends JobExecutionListenerSupport {

    private static final Logger LOGGER = LoggerFactory.getLogger(ImplantacaoSaldoJobListener.class);

    /**
     * These keys name the job parameters that are read, and are reused as notification metadata
     * keys.
     */
    private static final String ENTIDADE = "entidade";
    private static final String EXERCICIO = "exercicio";
    private static final String DATA_FINAL = "dataFinal";
    private static final String CONTROLE = "idControle";

    private static final String JOB_TYPE = "jobType";
    /**
     * Metadata value identifying this job, the same type string used as the job name in the
     * configuration.
     */
    private static final String IMPLANTACAO_SALDO = JobType.SIMAM_IMPLANTACAO_SALDO.getTipo();

    private final NotificacaoClient notificacaoClient;
    private final ImplantacaoSaldoRepository implantacaoSaldoRepository;

    public ImplantacaoSaldoJobListener(NotificacaoClient notificacaoClient, ImplantacaoSaldoRepository implantacaoSaldoRepository) {
        this.notificacaoClient = notificacaoClient;
        this.implantacaoSaldoRepository = implantacaoSaldoRepository;
    }

    @Override
    public void beforeJob(JobExecution jobExecution) {
        super.beforeJob(jobExecution);

        // A missing parameter throws NullPointerException here, before anything is saved or sent.
        Long entidade = Objects.requireNonNull(jobExecution.getJobParameters().getLong(ENTIDADE));
        Long exercicio = Objects.requireNonNull(jobExecution.getJobParameters().getLong(EXERCICIO));
        LocalDate dataFinal = DateUtils.dateToLocalDate(Objects.requireNonNull(jobExecution.getJobParameters().getDate(DATA_FINAL)));

        ImplantacaoSaldo implantacaoSaldo = implantacaoSaldoRepository
                .findById(Objects.requireNonNull(jobExecution.getJobParameters().getLong(CONTROLE)))
                .orElseThrow(() -> new EloValidationException("Não foi possível encontrar a implantação de saldo."));

        // Stores the job execution in the control record and saves it at once, before the step
        // starts, so the record can be traced to the run.
        implantacaoSaldo.setBatchJobExecution(BatchJobExecution.of(jobExecution));
        implantacaoSaldoRepository.save(implantacaoSaldo);

        // The short label goes in text and the full sentence in title. The metadata carries the
        // job type and parameters so a receiver can tell which run is meant.
        Notificacao notificacao = Notificacao.builder()
                .text("SIM-AM - Implantação de Saldo - iniciada")
                .title(String.format("Foi iniciada a Implantação de Saldo para o exercicio %d - data de corte: %s", exercicio, dataFinal.toString()))
                .time(new Date())
                .tenantId(TenantUtils.getIdentificadorTenant())
                .destinoNotificacao(DestinoNotificacao.TRIBUTOS)
                .metadata(JOB_TYPE, IMPLANTACAO_SALDO)
                .metadata(ENTIDADE, entidade)
                .metadata(EXERCICIO, exercicio)
                .metadata(DATA_FINAL, dataFinal)
                .build();

        // Sent as the user returned by SecurityUtils for the current context.
        notificacaoClient.send(notificacao, SecurityUtils.getUserId());
    }

    @Override
    public void afterJob(JobExecution jobExecution) {
        super.afterJob(jobExecution);

        Long entidade = Objects.requireNonNull(jobExecution.getJobParameters().getLong(ENTIDADE));
        Long exercicio = Objects.requireNonNull(jobExecution.getJobParameters().getLong(EXERCICIO));
        LocalDate dataFinal = DateUtils.dateToLocalDate(Objects.requireNonNull(jobExecution.getJobParameters().getDate(DATA_FINAL)));

        // The record is reloaded rather than kept from beforeJob, because this singleton listener
        // holds no state between the two callbacks.
        ImplantacaoSaldo implantacaoSaldo = implantacaoSaldoRepository
                .findById(Objects.requireNonNull(jobExecution.getJobParameters().getLong(CONTROLE)))
                .orElseThrow(() -> new EloValidationException("Não foi possível encontrar a implantação de saldo."));

        // Only a completed run moves the record to awaiting accounting. Any other status leaves
        // its situation as it was.
        if (BatchStatus.COMPLETED.equals(jobExecution.getStatus())) {
            implantacaoSaldo.setSituacao(SituacaoImplantacaoSaldo.AGUARDANDO_CONTABILIZACAO);
            implantacaoSaldoRepository.save(implantacaoSaldo);
        }

        // Fields common to every outcome are set once. Text, title and metadata are added below
        // according to the status.
        Notificacao.Builder notificacao = Notificacao.builder()
                .time(new Date())
                .tenantId(TenantUtils.getIdentificadorTenant())
                .destinoNotificacao(DestinoNotificacao.TRIBUTOS);

        if (BatchStatus.COMPLETED.equals(jobExecution.getStatus())) {
            notificacao.text("SIM-AM - Implantação de Saldo - finalizado com sucesso")
                    .title(String.format("Os dados referentes a implantação de saldo do exercicio %d foram gerados com sucesso.", exercicio))
                    .metadata(JOB_TYPE, IMPLANTACAO_SALDO)
                    .metadata(ENTIDADE, entidade)
                    .metadata(EXERCICIO, exercicio)
                    .metadata(DATA_FINAL, dataFinal);
        }

        // The failure notice also lists every failure exception of the execution under "errors".
        if (BatchStatus.FAILED.equals(jobExecution.getStatus())) {
            notificacao.text("Erro na geração de dados do SIM-AM - Implantação de Saldo")
                    .title("Não foi possível gerar os dados.")
                    .metadata(JOB_TYPE, IMPLANTACAO_SALDO)
                    .metadata(ENTIDADE, entidade)
                    .metadata(EXERCICIO, exercicio)
                    .metadata(DATA_FINAL, dataFinal)
                    .metadata("errors", jobExecution.getAllFailureExceptions());
        }

        // The notification is sent whatever the final status turned out to be.
        notificacaoClient.send(notificacao.build(), SecurityUtils.getUserId());
    }

}
