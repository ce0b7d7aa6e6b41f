/*
 * Guards and reports the debit-generation job for a calculo. beforeJob loads the calculo named by
 * the idCalculo parameter and accepts it only in the GERANDO_DEBITO or ERRO_GERACAO_DEBITO
 * situation. It then validates the movement date for the entidade parameter, marks the calculo as
 * GERANDO_DEBITO, links it to this execution, saves it and sends a start notice. afterJob chooses
 * by the final BatchStatus. On COMPLETED it asks the service to update the situation, and on
 * FAILED it sets ERRO_GERACAO_DEBITO, which beforeJob accepts, so a failed run can be launched
 * again. A notice is sent in both callbacks.
 */
package br.com.ralronex.tributos.batch.geracaodebitocalculo;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.gateway.client.service.NotificacaoClient;
import br.com.ralronex.gateway.dto.DestinoNotificacao;
import br.com.ralronex.gateway.dto.Notificacao;
import br.com.ralronex.tributos.calculo.domain.Calculo;
import br.com.ralronex.tributos.calculo.domain.SituacaoCalculo;
import br.com.ralronex.tributos.calculo.service.CalculoService;
import br.com.ralronex.tributos.domain.JobType;
import br.com.ralronex.tributos.domain.batch.BatchJobExecution;
import br.com.ralronex.tributos.security.SecurityUtils;
import br.com.ralronex.tributos.service.ValidaDataMovimentacaoService;
import br.com.ralronex.tributos.utils.TenantUtils;

import java.util.Date;

import org.springframework.batch.core.BatchStatus;
import org.springframework.batch.core.JobExecution;
import org.springframework.batch.core.listener.JobExecutionListenerSupport;
import org.springframework.stereotype.Component;

@Component
public class GeracaoDebitoCalculoJobListener extends JobExecutionListenerSupport {
    /**
     * Job parameter keys; the processor reads the same entidade key from the step's job
     * parameters.
     */
    private static final String ID_CALCULO = "idCalculo";
    private static final String ENTIDADE = "entidade";

    private final NotificacaoClient notificacaoClient;
    private final CalculoService calculoService;
    private final ValidaDataMovimentacaoService validaDataMovimentacaoService;
    private static final String JOB_TYPE = "jobType";

    public GeracaoDebitoCalculoJobListener(NotificacaoClient notificacaoClient,
                                           CalculoService calculoService,
                                           ValidaDataMovimentacaoService validaDataMovimentacaoService) {
        this.notificacaoClient = notificacaoClient;
        this.calculoService = calculoService;
        this.validaDataMovimentacaoService = validaDataMovimentacaoService;
    }


    @Override
    public void beforeJob(JobExecution jobExecution) {
        super.beforeJob(jobExecution);

        Long idCalculo = jobExecution.getJobParameters().getLong(ID_CALCULO);
        Long entidade = jobExecution.getJobParameters().getLong(ENTIDADE);
        Calculo calculo = calculoService.findOne(idCalculo);

        // Only these two situations pass: GERANDO_DEBITO, or ERRO_GERACAO_DEBITO left by an
        // earlier failed run. Any other situation aborts before a step runs.
        if (!SituacaoCalculo.GERANDO_DEBITO.equals(calculo.getSituacao())
                && !SituacaoCalculo.ERRO_GERACAO_DEBITO.equals(calculo.getSituacao())) {
            throw new EloValidationException(String
                    .format("Não é possível processar a geração de débitos para cálculo com a situação \"%s\".",
                            calculo.getSituacao().getDescricao()));
        }
        // Runs before the situation is changed, so if this validation throws, the calculo is not
        // saved as GERANDO_DEBITO here.
        validaDataMovimentacaoService.validaMesEDia(entidade, calculo.getDataLancamento());
        calculo.setSituacao(SituacaoCalculo.GERANDO_DEBITO);
        // Links the calculo to this execution, then saves it together with the new situation in
        // one call.
        calculo.setBatchJobExecutionDebito(BatchJobExecution.of(jobExecution));
        calculoService.save(calculo, null);

        // The start notice has a title but no text, unlike the other listener's notices.
        Notificacao notificacao = Notificacao.builder()
                .title(String.format("Iniciada a geração de débitos do cálculo %d.", idCalculo))
                .time(new Date())
                .tenantId(TenantUtils.getIdentificadorTenant())
                .destinoNotificacao(DestinoNotificacao.TRIBUTOS)
                .metadata(JOB_TYPE, JobType.SIMULACAO_CALCULO.getTipo())
                .metadata("idCalculo", idCalculo)
                .build();
        notificacaoClient.send(notificacao, SecurityUtils.getUserId());
    }

    @Override
    public void afterJob(JobExecution jobExecution) {
        super.afterJob(jobExecution);

        Long idCalculo = jobExecution.getJobParameters().getLong(ID_CALCULO);
        Notificacao.Builder notificacao = Notificacao.builder()
                .time(new Date())
                .tenantId(TenantUtils.getIdentificadorTenant())
                .destinoNotificacao(DestinoNotificacao.TRIBUTOS);

        if (BatchStatus.COMPLETED.equals(jobExecution.getStatus())) {
            // On success the situation is not set directly here; the update is left to the
            // service, which receives only the calculo id.
            calculoService.updateSituacaoDebitoGeradoSeTodosCadastrosConsistentesComDebito(idCalculo);
            notificacao
                    .title(String.format("Finalizada a geração de débitos do cálculo %d com sucesso.",
                            jobExecution.getJobParameters().getLong(ID_CALCULO)))
                    .metadata(JOB_TYPE, JobType.SIMULACAO_CALCULO.getTipo())
                    .metadata("idCalculo", idCalculo);
        }

        if (BatchStatus.FAILED.equals(jobExecution.getStatus())) {
            // Stores ERRO_GERACAO_DEBITO, the state beforeJob accepts on a rerun.
            calculoService.updateSituacaoCalculo(idCalculo, SituacaoCalculo.ERRO_GERACAO_DEBITO);
            notificacao
                    .title(String.format("Ocorreu um erro na geração de débitos do cálculo %d.",
                            jobExecution.getJobParameters().getLong(ID_CALCULO)))
                    .metadata(JOB_TYPE, JobType.SIMULACAO_CALCULO.getTipo())
                    .metadata("idCalculo", idCalculo)
                    .metadata("errors", jobExecution.getAllFailureExceptions());
        }
        // Sent for every final status; for a status other than COMPLETED or FAILED, only the base
        // fields are set.
        notificacaoClient.send(notificacao.build(), SecurityUtils.getUserId());
    }

}
