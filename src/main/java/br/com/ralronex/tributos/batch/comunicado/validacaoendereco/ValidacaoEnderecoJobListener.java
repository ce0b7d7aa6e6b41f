/*
 * Sends one notification to the TRIBUTOS destination through NotificacaoClient when the
 * address-validation job starts, and another when it ends. Both are tagged with the tenant
 * identifier and sent under the current user's id. beforeJob requires the entity, fiscal year and
 * communication id and puts all three into the metadata, while afterJob needs only the
 * communication id. The class is a singleton with no per-job state beyond its injected clients.
 */
package br.com.ralronex.tributos.batch.comunicado.validacaoendereco;

import br.com.ralronex.gateway.client.service.NotificacaoClient;
import br.com.ralronex.gateway.dto.DestinoNotificacao;
import br.com.ralronex.gateway.dto.Notificacao;
import br.com.ralronex.tributos.domain.JobType;
import br.com.ralronex.tributos.repository.ComunicadoRepository;
import br.com.ralronex.tributos.security.SecurityUtils;
import br.com.ralronex.tributos.utils.TenantUtils;

import java.util.Date;
import java.util.Objects;

import lombok.RequiredArgsConstructor;

import org.springframework.batch.core.BatchStatus;
import org.springframework.batch.core.JobExecution;
import org.springframework.batch.core.listener.JobExecutionListenerSupport;
import org.springframework.stereotype.Component;

@Component
@RequiredArgsConstructor
public class ValidacaoEnderecoJobListener extends JobExecutionListenerSupport {

    /**
     * Key names shared between the job parameters and the notification metadata.
     */
    private static final String ENTIDADE = "entidade";
    private static final String EXERCICIO = "exercicio";
    private static final String ID_COMUNICADO = "idComunicado";
    private final ComunicadoRepository comunicadoRepository;
    private static final String JOB_TYPE = "jobType";
    /**
     * Job-type tag resolved once, when the class loads, and attached to every notification this
     * listener sends.
     */
    private static final String VALIDACAO_ENDERECO = JobType.COMUNICADO_VALIDACAO_ENDERECOS.getTipo();
    private final NotificacaoClient notificacaoClient;

    @Override
    public void beforeJob(JobExecution jobExecution) {
        super.beforeJob(jobExecution);
        // A missing parameter throws here, before any notification is built or sent.
        Long entidade = Objects.requireNonNull(jobExecution.getJobParameters().getLong(ENTIDADE));
        Long exercicio = Objects.requireNonNull(jobExecution.getJobParameters().getLong(EXERCICIO));
        Long idComunicado = Objects.requireNonNull(jobExecution.getJobParameters().getLong(ID_COMUNICADO));

        var notificacao = Notificacao.builder()
                .text("COMUNICADOS - Validação de Endereços - iniciada")
                .title(String.format("Foi iniciada a Validação de Endereços para o comunicado %d do exercicio: %d", idComunicado, exercicio))
                .time(new Date())
                .tenantId(TenantUtils.getIdentificadorTenant())
                .destinoNotificacao(DestinoNotificacao.TRIBUTOS)
                .metadata(JOB_TYPE, VALIDACAO_ENDERECO)
                .metadata(ENTIDADE, entidade)
                .metadata(EXERCICIO, exercicio)
                .metadata(ID_COMUNICADO, idComunicado);
        notificacaoClient.send(notificacao.build(), SecurityUtils.getUserId());
    }

    @Override
    public void afterJob(JobExecution jobExecution) {
        super.afterJob(jobExecution);
        Long idComunicado = Objects.requireNonNull(jobExecution.getJobParameters().getLong(ID_COMUNICADO));

        // The builder starts with only the time, tenant and destination. Text, title and metadata
        // are added below according to the final status.
        var notificacao = Notificacao.builder()
                .time(new Date())
                .tenantId(TenantUtils.getIdentificadorTenant())
                .destinoNotificacao(DestinoNotificacao.TRIBUTOS);

        // On COMPLETED, the message names the communication and carries its id in the metadata.
        if (BatchStatus.COMPLETED.equals(jobExecution.getStatus())) {
            notificacao.text(String.format("Os endereços do comunicado %d foram validados onde possível.", idComunicado))
                    .title("Validação de endereços - finalizada com sucesso")
                    .metadata(JOB_TYPE, VALIDACAO_ENDERECO)
                    .metadata(ID_COMUNICADO, idComunicado);
        }

        // On FAILED, every failure exception of the execution goes into the "errors" metadata. For
        // any other status, such as STOPPED, neither branch runs, and the notification is sent
        // with no text, title or metadata.
        if (BatchStatus.FAILED.equals(jobExecution.getStatus())) {
            notificacao.text("Não foi possível validar os endereços.")
                    .title("Erro na validação de endereços")
                    .metadata(JOB_TYPE, VALIDACAO_ENDERECO)
                    .metadata("errors", jobExecution.getAllFailureExceptions());
        }

        notificacaoClient.send(notificacao.build(), SecurityUtils.getUserId());
    }

}
