/*
 * Sends platform notifications around a Spring Batch run that settles one payment lot. beforeJob
 * reads the entidade, exercicio and lote job parameters, loads the lot, validates its movement
 * date, links the lot to this job execution and saves it, then announces the start. afterJob picks
 * text and metadata from the final status: COMPLETED gives a success message, FAILED gives an
 * error message with the failure exceptions. Any other status still sends a notification, but with
 * only time, tenant and destination set. Each parameter name is also the metadata key for its
 * value.
 */
package br.com.ralronex.tributos.batch.baixaautomatica;

import br.com.ralronex.gateway.client.service.NotificacaoClient;
import br.com.ralronex.gateway.dto.DestinoNotificacao;
import br.com.ralronex.gateway.dto.Notificacao;
import br.com.ralronex.tributos.domain.JobType;
import br.com.ralronex.tributos.domain.batch.BatchJobExecution;
import br.com.ralronex.tributos.domain.pagamento.PagamentoLote;
import br.com.ralronex.tributos.domain.pagamento.PagamentoLoteId;
import br.com.ralronex.tributos.security.SecurityUtils;
import br.com.ralronex.tributos.service.PagamentoLoteService;
import br.com.ralronex.tributos.service.ValidaDataMovimentacaoService;
import br.com.ralronex.tributos.utils.TenantUtils;

import java.util.Date;

import org.springframework.batch.core.BatchStatus;
import org.springframework.batch.core.JobExecution;
import org.springframework.batch.core.listener.JobExecutionListenerSupport;
import org.springframework.stereotype.Component;

@Component
public class BaixaAutomaticaJobListener extends JobExecutionListenerSupport {

    /**
     * Each of these three keys is read as a Long job parameter and reused as the notification
     * metadata key of the same name.
     */
    private static final String EXERCICIO = "exercicio";

    private static final String LOTE = "lote";

    private static final String ENTIDADE = "entidade";

    private static final String JOB_TYPE = "jobType";

    /**
     * Resolved once, when the class loads, from the job type enum, and sent as the jobType
     * metadata in every notification.
     */
    private static final String BAIXA_AUTOMATICA = JobType.BAIXA_AUTOMATICA.getTipo();

    private final NotificacaoClient notificacaoClient;

    private final PagamentoLoteService pagamentoLoteService;

    private final ValidaDataMovimentacaoService validaDataMovimentacaoService;

    public BaixaAutomaticaJobListener(NotificacaoClient notificacaoClient, PagamentoLoteService pagamentoLoteService,
            ValidaDataMovimentacaoService validaDataMovimentacaoService) {
        this.notificacaoClient = notificacaoClient;
        this.pagamentoLoteService = pagamentoLoteService;
        this.validaDataMovimentacaoService = validaDataMovimentacaoService;
    }

    @Override
    public void beforeJob(JobExecution jobExecution) {
        super.beforeJob(jobExecution);
        var entidade = jobExecution.getJobParameters().getLong(ENTIDADE);
        var exercicio = jobExecution.getJobParameters().getLong(EXERCICIO);
        var lote = jobExecution.getJobParameters().getLong(LOTE);

        // The three parameters together form the lot's composite key.
        PagamentoLoteId pagamentoLoteId = new PagamentoLoteId();
        pagamentoLoteId.setEntidade(entidade);
        pagamentoLoteId.setExercicio(exercicio);
        pagamentoLoteId.setLote(lote);
        PagamentoLote pagamentoLote = pagamentoLoteService.findOne(pagamentoLoteId);

        // Validation runs before the lot is linked and saved, so an exception here leaves the lot
        // unchanged and stops the job before any step runs.
        validaDataMovimentacaoService.validaMesEDia(entidade, pagamentoLote.getDataMovimento());

        // Recording the execution on the lot ties the lot to this run before processing starts.
        pagamentoLote.setBatchJobExecution(BatchJobExecution.of(jobExecution));
        pagamentoLoteService.save(pagamentoLote, null);

        // The title carries lot and year, e.g. lote 15 and exercicio 2024 give "Foi iniciada a
        // baixa do lote de pagamento 15/2024".
        var notificacao = Notificacao.builder().text("Baixa de Pagamento iniciada")
            .title(String.format("Foi iniciada a baixa do lote de pagamento %d/%d", lote, exercicio))
            .time(new Date()).tenantId(TenantUtils.getIdentificadorTenant())
            .destinoNotificacao(DestinoNotificacao.TRIBUTOS)
            .metadata(JOB_TYPE, BAIXA_AUTOMATICA)
            .metadata(ENTIDADE, entidade)
            .metadata(EXERCICIO, exercicio)
            .metadata(LOTE, lote)
            .build();

        // The notification is sent on behalf of the user id taken from the current security
        // context.
        notificacaoClient.send(notificacao, SecurityUtils.getUserId());
    }

    @Override
    public void afterJob(JobExecution jobExecution) {
        super.afterJob(jobExecution);
        // Only the fields common to every outcome are set here; the status checks below add text,
        // title and metadata.
        var notificacao = Notificacao.builder()
            .time(new Date())
            .tenantId(TenantUtils.getIdentificadorTenant())
            .destinoNotificacao(DestinoNotificacao.TRIBUTOS);

        var lote = jobExecution.getJobParameters().getLong(LOTE);
        var exercicio = jobExecution.getJobParameters().getLong(EXERCICIO);
        var entidade = jobExecution.getJobParameters().getLong(ENTIDADE);

        // The two checks are independent, but a status cannot be both COMPLETED and FAILED, so at
        // most one adds content; STOPPED or other statuses add nothing.
        if (BatchStatus.COMPLETED.equals(jobExecution.getStatus())) {
            notificacao.text("Baixa de pagamentos finalizada com sucesso")
                .title(String.format("A baixa do lote %d/%d foi finalizada com sucesso.", lote, exercicio))
                .metadata(JOB_TYPE, BAIXA_AUTOMATICA)
                .metadata(ENTIDADE, entidade)
                .metadata(EXERCICIO, exercicio)
                .metadata(LOTE, lote);
        }
        // The failure title has no lot numbers; they appear only in metadata, next to the list of
        // failure exceptions under "errors".
        if (BatchStatus.FAILED.equals(jobExecution.getStatus())) {
            notificacao.text("Erro na baixa de pagamentos")
                .title("Não foi possível realizar a baixa de pagamentos.")
                .metadata(JOB_TYPE, BAIXA_AUTOMATICA)
                .metadata(ENTIDADE, entidade)
                .metadata(EXERCICIO, exercicio)
                .metadata(LOTE, lote)
                .metadata("errors", jobExecution.getAllFailureExceptions());
        }

        // Sent whatever the final status, so an unhandled status produces a notification with no
        // text or title.
        notificacaoClient.send(notificacao.build(), SecurityUtils.getUserId());
    }
}
