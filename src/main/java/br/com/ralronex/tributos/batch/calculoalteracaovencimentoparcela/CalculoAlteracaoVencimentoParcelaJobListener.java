/*
 * Sends platform notifications at the start and end of the job that changes carnê due dates per
 * instalment for one calculation, named by the idCalculo job parameter. Both callbacks only read
 * that parameter, build a notification and send it on behalf of the current user; no domain data
 * is loaded or saved. The class is marked @Transactional, so each callback runs inside a Spring
 * transaction. afterJob adds text and metadata only for COMPLETED or FAILED.
 */
package br.com.ralronex.tributos.batch.calculoalteracaovencimentoparcela;

import br.com.ralronex.gateway.client.service.NotificacaoClient;
import br.com.ralronex.gateway.dto.DestinoNotificacao;
import br.com.ralronex.gateway.dto.Notificacao;
import br.com.ralronex.tributos.domain.JobType;
import br.com.ralronex.tributos.security.SecurityUtils;
import br.com.ralronex.tributos.utils.TenantUtils;

import java.util.Date;

import lombok.RequiredArgsConstructor;

import org.springframework.batch.core.BatchStatus;
import org.springframework.batch.core.JobExecution;
import org.springframework.batch.core.listener.JobExecutionListenerSupport;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component
@RequiredArgsConstructor
@Transactional
public class CalculoAlteracaoVencimentoParcelaJobListener extends JobExecutionListenerSupport {

    /**
     * Job parameter name, also used as the metadata key that carries the calculation id.
     */
    private static final String ID = "idCalculo";

    private static final String JOB_TYPE = "jobType";

    private static final String CALCULO_ALTERACAO_VENCIMENTO_PARCELA = JobType.CALCULO_ALTERACAO_VENCIMENTO_PARCELA.getTipo();

    private final NotificacaoClient notificacaoClient;

    @Override
    public void beforeJob(JobExecution jobExecution) {
        super.beforeJob(jobExecution);
        // The id is formatted into the title, e.g. 42 gives "... lotes de impressão do cálculo
        // 42."
        var idCalculo = jobExecution.getJobParameters().getLong(ID);
        var notificacao = Notificacao.builder().text("Alteração do vencimento dos carnês iniciada.")
            .title(String.format(
                "Foi iniciada a alteração do vencimento por parcela dos carnês dos lotes de impressão do cálculo %d.",
                idCalculo))
            .time(new Date()).tenantId(TenantUtils.getIdentificadorTenant())
            .destinoNotificacao(DestinoNotificacao.TRIBUTOS)
            .metadata(JOB_TYPE, CALCULO_ALTERACAO_VENCIMENTO_PARCELA)
            .metadata(ID, idCalculo)
            .build();

        notificacaoClient.send(notificacao, SecurityUtils.getUserId());
    }

    @Override
    public void afterJob(JobExecution jobExecution) {
        super.afterJob(jobExecution);
        // Only the fields common to every outcome are set here; the status checks below add the
        // rest.
        var notificacao = Notificacao.builder()
            .time(new Date())
            .tenantId(TenantUtils.getIdentificadorTenant())
            .destinoNotificacao(DestinoNotificacao.TRIBUTOS);
        var idCalculo = jobExecution.getJobParameters().getLong(ID);
        // COMPLETED and FAILED exclude each other, so at most one branch runs; any other status
        // sends a notification with no text or title.
        if (BatchStatus.COMPLETED.equals(jobExecution.getStatus())) {
            notificacao.text("Alteração do vencimento dos carnês finalizada com sucesso.")
                .title(String.format(
                    "A alteração do vencimento dos carnês por parcela dos lotes de impressão do cálculo %d foi finalizada com sucesso.",
                    idCalculo))
                .metadata(JOB_TYPE, CALCULO_ALTERACAO_VENCIMENTO_PARCELA)
                .metadata(ID, idCalculo);
        }
        // Only the failure branch attaches the job's failure exceptions, under the "errors" key.
        if (BatchStatus.FAILED.equals(jobExecution.getStatus())) {
            notificacao.text("Erro na alteração do vencimento dos carnês.")
                .title(String.format(
                    "Não foi possível realizar a alteração do vencimento dos carnês dos lotes de impressão do cálculo %d.",
                    idCalculo))
                .metadata(JOB_TYPE, CALCULO_ALTERACAO_VENCIMENTO_PARCELA)
                .metadata(ID, idCalculo)
                .metadata("errors", jobExecution.getAllFailureExceptions());
        }

        // Sent for every final status.
        notificacaoClient.send(notificacao.build(), SecurityUtils.getUserId());
    }
}
