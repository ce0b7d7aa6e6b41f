/*
 * Keeps the CDA lot record in step with the simulation job and notifies users. beforeJob links the
 * job execution to the lot and sends a "started" notification. afterJob first copies any failed
 * step's status onto the job. It then marks the lot SIMULACAO_GERADA or ERRO_SIMULACAO and sends a
 * success or error notification. All notifications carry the tenant, the TRIBUTOS destination and
 * metadata built from the "idLote" and "data" job parameters.
 */
package br.com.ralronex.tributos.batch.cda.simulacao;

import br.com.ralronex.gateway.client.service.NotificacaoClient;
import br.com.ralronex.gateway.dto.DestinoNotificacao;
import br.com.ralronex.gateway.dto.Notificacao;
import br.com.ralronex.tributos.domain.JobType;
import br.com.ralronex.tributos.domain.batch.BatchJobExecution;
import br.com.ralronex.tributos.domain.documento.cda.LoteCda;
import br.com.ralronex.tributos.domain.documento.cda.SituacaoLoteCda;
import br.com.ralronex.tributos.repository.documento.cda.LoteCdaRepository;
import br.com.ralronex.tributos.security.SecurityUtils;
import br.com.ralronex.tributos.util.DateUtils;
import br.com.ralronex.tributos.utils.TenantUtils;

import java.time.LocalDate;
import java.util.Date;
import java.util.Objects;

import lombok.RequiredArgsConstructor;

import org.springframework.batch.core.BatchStatus;
import org.springframework.batch.core.JobExecution;
import org.springframework.batch.core.listener.JobExecutionListenerSupport;
import org.springframework.stereotype.Component;

@Component
@RequiredArgsConstructor
public class SimulacaoLoteCdaJobListener extends JobExecutionListenerSupport {

    private static final String DATA = "data";
    private static final String JOB_TYPE = "jobType";
    private static final String ID_LOTE = "idLote";
    /**
     * Job type string taken from the JobType enum and sent as notification metadata.
     */
    private static final String SIMULACAO_LOTE_CDA = JobType.SIMULACAO_LOTE_CDA.getTipo();

    private final NotificacaoClient notificacaoClient;

    private final LoteCdaRepository loteCdaRepository;

    @Override
    public void beforeJob(JobExecution jobExecution) {
        super.beforeJob(jobExecution);

        Long idLote = jobExecution.getJobParameters().getLong(ID_LOTE);

        LoteCda lote = loteCdaRepository.findOne(idLote);
        // Links the lot to this job execution, so the lot record points to the run that produces
        // its simulation.
        lote.setBatchJobExecutionSimulacao(BatchJobExecution.of(jobExecution));
        loteCdaRepository.save(lote);

        // The "data" job parameter is required; when it is absent, requireNonNull throws
        // NullPointerException before any notification is sent.
        LocalDate data = DateUtils.dateToLocalDate(Objects.requireNonNull(jobExecution.getJobParameters().getDate(DATA)));

        Notificacao notificacao = Notificacao.builder()
            .title(String.format("CDA - Iniciada a simulação do lote %d", idLote))
            .text(String.format("Iniciada a geração de dados da simulação do lote de certidão de dívida ativa - %s", data.toString()))
            .time(new Date())
            .tenantId(TenantUtils.getIdentificadorTenant())
            .destinoNotificacao(DestinoNotificacao.TRIBUTOS)
            .metadata(JOB_TYPE, SIMULACAO_LOTE_CDA)
            .metadata(ID_LOTE, idLote)
            .metadata(DATA, data)
            .build();

        // The notification is sent on behalf of the user id that SecurityUtils resolves in the
        // current context.
        notificacaoClient.send(notificacao, SecurityUtils.getUserId());
    }

    @Override
    public void afterJob(JobExecution jobExecution) {
        super.afterJob(jobExecution);

        LocalDate data = DateUtils.dateToLocalDate(Objects.requireNonNull(jobExecution.getJobParameters().getDate(DATA)));

        // Common builder fields; at most one of onCompleted and onFailed fills in the title and
        // text and sends it, because the job status cannot be both COMPLETED and FAILED.
        final Notificacao.Builder notificacao = Notificacao.builder()
                .time(new Date())
                .tenantId(TenantUtils.getIdentificadorTenant())
                .destinoNotificacao(DestinoNotificacao.TRIBUTOS);

        // This must run first so that a job ending COMPLETED but with a FAILED step is treated as
        // failed. Example: job COMPLETED plus one FAILED step becomes FAILED, onCompleted is
        // skipped, and onFailed sets ERRO_SIMULACAO. Statuses other than COMPLETED or FAILED, such
        // as STOPPED, leave the lot unchanged and send nothing.
        onHavingFailedSteps(jobExecution);
        onCompleted(jobExecution, notificacao, data);
        onFailed(jobExecution, notificacao, data);
    }

    private void onHavingFailedSteps(JobExecution jobExecution) {
        jobExecution.getStepExecutions().stream()
                .filter(stepExecution -> BatchStatus.FAILED.equals(stepExecution.getStatus()))
                .forEach(stepExecution -> {
                    // With several failed steps, the last one iterated sets the job status and
                    // exit status, while failure exceptions from all of them are added.
                    jobExecution.setStatus(stepExecution.getStatus());
                    jobExecution.setExitStatus(stepExecution.getExitStatus());
                    stepExecution.getFailureExceptions().forEach(jobExecution::addFailureException);
                });
    }

    private void onCompleted(JobExecution jobExecution, final Notificacao.Builder notificacao, LocalDate data) {
        if (BatchStatus.COMPLETED.equals(jobExecution.getStatus())) {

            Long idLote = jobExecution.getJobParameters().getLong(ID_LOTE);

            LoteCda lote = loteCdaRepository.findOne(idLote);
            lote.setSituacao(SituacaoLoteCda.SIMULACAO_GERADA);
            loteCdaRepository.save(lote);

            notificacao.title(String.format("CDA - Simulação do lote %d finalizada com sucesso", idLote))
                .text(String.format("Os dados referentes à simulação do lote de certidão de dívida ativa do dia %s foram gerados com sucesso.", data.toString()))
                .metadata(JOB_TYPE, SIMULACAO_LOTE_CDA)
                .metadata(ID_LOTE, idLote)
                .metadata(DATA, data);

            notificacaoClient.send(notificacao.build(), SecurityUtils.getUserId());
        }
    }

    private void onFailed(JobExecution jobExecution, final Notificacao.Builder notificacao, LocalDate data) {
        if (BatchStatus.FAILED.equals(jobExecution.getStatus())) {

            Long idLote = jobExecution.getJobParameters().getLong(ID_LOTE);

            LoteCda lote = loteCdaRepository.findOne(idLote);
            lote.setSituacao(SituacaoLoteCda.ERRO_SIMULACAO);
            loteCdaRepository.save(lote);

            notificacao.title(String.format("CDA - Erro na simulação do lote %d", idLote))
                .text("Não foi possível gerar os dados.")
                .metadata(JOB_TYPE, SIMULACAO_LOTE_CDA)
                .metadata(ID_LOTE, idLote)
                .metadata(DATA, data)
                .metadata("errors", jobExecution.getAllFailureExceptions());

            notificacaoClient.send(notificacao.build(), SecurityUtils.getUserId());
        }
    }
}
