/*
 * Wraps the petition-sending job with database bookkeeping and user notifications. beforeJob loads
 * the EnvioLotePeticao named by the idEnvioLotePeticao parameter and fails with
 * EloValidationException if it is absent. Otherwise it links that record to this job execution,
 * flushes it and sends a start notice for the batch id. afterJob sends one notice built from a
 * shared base, with success or failure text chosen by the final BatchStatus. The class-level
 * @Transactional puts each callback in a transaction, so the record update in beforeJob is
 * committed or rolled back as a unit.
 */
package br.com.ralronex.tributos.batch.enviopeticaoprocuradoria;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.gateway.client.service.NotificacaoClient;
import br.com.ralronex.gateway.dto.DestinoNotificacao;
import br.com.ralronex.gateway.dto.Notificacao;
import br.com.ralronex.tributos.domain.EnvioLotePeticao;
import br.com.ralronex.tributos.domain.JobType;
import br.com.ralronex.tributos.domain.batch.BatchJobExecution;
import br.com.ralronex.tributos.repository.documento.EnvioLotePeticaoRepository;
import br.com.ralronex.tributos.security.SecurityUtils;
import br.com.ralronex.tributos.utils.TenantUtils;

import java.util.Date;
import java.util.Optional;

import lombok.AllArgsConstructor;

import org.springframework.batch.core.BatchStatus;
import org.springframework.batch.core.JobExecution;
import org.springframework.batch.core.listener.JobExecutionListenerSupport;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component
@Transactional
@AllArgsConstructor
public class EnvioPeticaoProcuradoriaJobListener extends JobExecutionListenerSupport {

    /**
     * Job parameter keys; they must match the names used when the job is launched, or the lookups
     * below find nothing.
     */
    private static final String ID = "idLote";
    private static final String ID_ENVIO_LOTE_PETICAO = "idEnvioLotePeticao";

    private static final String JOB_TYPE = "jobType";
    /**
     * Type tag placed in the metadata of every notice, so receivers can tell which job produced
     * it.
     */
    private static final String ENVIA_LOTE_PETICAO_PROCURADORIA = JobType.ENVIA_LOTE_PETICAO_PROCURADORIA.getTipo();

    private final NotificacaoClient notificacaoClient;
    private final EnvioLotePeticaoRepository envioPeticaoRepository;

    @Override
    public void beforeJob(JobExecution jobExecution) {
        super.beforeJob(jobExecution);
        Long idLote = jobExecution.getJobParameters().getLong(ID);
        Long idEnvioLotePeticao = jobExecution.getJobParameters().getLong(ID_ENVIO_LOTE_PETICAO);
        Optional<EnvioLotePeticao> envioLotePeticao = envioPeticaoRepository.findById(idEnvioLotePeticao);
        if (!envioLotePeticao.isPresent()) {
            // In Spring Batch an exception thrown from beforeJob fails the execution before any
            // step runs, and afterJob is still called, so the failure notice is sent.
            throw new EloValidationException(String.format("Não foi possível encontrar nenhum Lote Envio Petição com id: %d.", idEnvioLotePeticao));
        }
        EnvioLotePeticao lotePeticao = envioLotePeticao.get();
        // Links the record to this execution; saveAndFlush writes it immediately rather than at
        // transaction end.
        lotePeticao.setIdJob(BatchJobExecution.of(jobExecution));
        envioPeticaoRepository.saveAndFlush(lotePeticao);
        // The title carries the batch number (idLote), not the idEnvioLotePeticao used for the
        // lookup above.
        Notificacao notificacao = Notificacao.builder()
                .text("Iniciada a geração do arquivo agrupado para envio para Procuradoria.")
                .title(String.format("Foi iniciada a geração do arquivo agrupado com a Petição e a CDAs do Lote %d.", idLote))
                .time(new Date())
                .tenantId(TenantUtils.getIdentificadorTenant())
                .destinoNotificacao(DestinoNotificacao.TRIBUTOS)
                .metadata(JOB_TYPE, ENVIA_LOTE_PETICAO_PROCURADORIA)
                .metadata("idLote", idLote)
                .build();
        // Sent on behalf of the current user id, as is the notice in afterJob.
        notificacaoClient.send(notificacao, SecurityUtils.getUserId());
    }

    @Override
    public void afterJob(JobExecution jobExecution) {
        super.afterJob(jobExecution);
        // Base builder shared by both outcomes. For a status that is neither COMPLETED nor FAILED,
        // such as STOPPED, the notice is sent with only time, tenant and destination set.
        Notificacao.Builder notificacao = Notificacao.builder()
                .time(new Date())
                .tenantId(TenantUtils.getIdentificadorTenant())
                .destinoNotificacao(DestinoNotificacao.TRIBUTOS);
        Long idLote = jobExecution.getJobParameters().getLong(ID);
        if (BatchStatus.COMPLETED.equals(jobExecution.getStatus())) {
            notificacao
                    .text("Geração do arquivo agrupado para envio para Procuradoria finalizada com sucesso.")
                    .title(String.format("Arquivo agrupado da Petições do Lote %d disponibilizado para a Procuadoria.", idLote))
                    .metadata(JOB_TYPE, ENVIA_LOTE_PETICAO_PROCURADORIA)
                    .metadata("idLote", idLote);
        }
        if (BatchStatus.FAILED.equals(jobExecution.getStatus())) {
            notificacao
                    .text("Erro na geração do arquivo agrupado para envio para Procuradoria.")
                    .title(String.format("Não foi possível gerar o arquivo do Lote %d para a Procuradoria.", idLote))
                    .metadata(JOB_TYPE, ENVIA_LOTE_PETICAO_PROCURADORIA)
                    .metadata("idLote", idLote)
                    .metadata("errors", jobExecution.getAllFailureExceptions());
        }
        notificacaoClient.send(notificacao.build(), SecurityUtils.getUserId());
    }
}
