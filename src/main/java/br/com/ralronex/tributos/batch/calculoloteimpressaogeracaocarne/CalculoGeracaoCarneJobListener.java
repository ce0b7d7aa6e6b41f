/*
 * Runs the life cycle of a calculation while its carnês are generated in a batch job. beforeJob
 * loads the calculation from the idCalculo parameter and validates it through the print-lot item
 * service. It then links the calculation to this execution, marks it GERANDO_CARNE, saves it,
 * records a marker in the job execution context and sends a start notification. afterJob reloads
 * the calculation and checks whether any registration has a carnê in ERRO. It then sets
 * CARNE_GERADO or ERRO_GERACAO_CARNE and notifies. The marker ensures the error status is written
 * only for runs whose beforeJob got as far as saving GERANDO_CARNE.
 */
package br.com.ralronex.tributos.batch.calculoloteimpressaogeracaocarne;

import br.com.ralronex.gateway.client.service.NotificacaoClient;
import br.com.ralronex.gateway.dto.DestinoNotificacao;
import br.com.ralronex.gateway.dto.Notificacao;
import br.com.ralronex.tributos.calculo.domain.SituacaoCalculo;
import br.com.ralronex.tributos.calculo.service.CalculoCadastroService;
import br.com.ralronex.tributos.calculo.service.CalculoLoteImpressaoItemService;
import br.com.ralronex.tributos.calculo.service.CalculoService;
import br.com.ralronex.tributos.domain.JobType;
import br.com.ralronex.tributos.domain.batch.BatchJobExecution;
import br.com.ralronex.tributos.enums.SituacaoCarne;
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
public class CalculoGeracaoCarneJobListener extends JobExecutionListenerSupport {

    private static final String ID = "idCalculo";

    private static final String JOB_TYPE = "jobType";

    /**
     * Execution-context key whose presence, not its value, tells afterJob that beforeJob changed
     * the calculation's status.
     */
    private static final String SITUACAO_GERANDO_CARNE = "situacaoGerandoCarne";

    private static final String CALCULO_GERACAO_CARNE = JobType.CALCULO_GERACAO_CARNE.getTipo();

    private final NotificacaoClient notificacaoClient;
    private final CalculoService calculoService;
    private final CalculoCadastroService calculoCadastroService;
    private final CalculoLoteImpressaoItemService calculoLoteImpressaoItemService;

    @Override
    public void beforeJob(JobExecution jobExecution) {
        super.beforeJob(jobExecution);
        var idCalculo = jobExecution.getJobParameters().getLong(ID);
        var calculo = calculoService.findCalculoById(idCalculo);
        // Validation comes before any change, so a rejected calculation keeps its previous status.
        // The marker is then never stored, and afterJob does not overwrite the status.
        calculoLoteImpressaoItemService.validaGeracaoCarneBatch(calculo);

        calculo.setBatchJobExecutionCarne(BatchJobExecution.of(jobExecution));
        calculo.setSituacao(SituacaoCalculo.GERANDO_CARNE);
        calculoService.save(calculo, null);
        // Stored only after the save succeeds, so any exception earlier in beforeJob leaves the
        // key absent.
        jobExecution.getExecutionContext().putString(SITUACAO_GERANDO_CARNE, "S");

        var notificacao = Notificacao.builder().text("Geração dos carnês iniciada.")
            .title(String.format(
                "Foi iniciada a geração dos carnês dos lotes de impressão do cálculo %d.",
                idCalculo))
            .time(new Date()).tenantId(TenantUtils.getIdentificadorTenant())
            .destinoNotificacao(DestinoNotificacao.TRIBUTOS)
            .metadata(JOB_TYPE, CALCULO_GERACAO_CARNE).metadata(ID, idCalculo)
            .build();

        notificacaoClient.send(notificacao, SecurityUtils.getUserId());
    }

    @Override
    public void afterJob(JobExecution jobExecution) {
        super.afterJob(jobExecution);
        var notificacao = Notificacao.builder()
            .time(new Date())
            .tenantId(TenantUtils.getIdentificadorTenant())
            .destinoNotificacao(DestinoNotificacao.TRIBUTOS);
        var idCalculo = jobExecution.getJobParameters().getLong(ID);
        var calculo = calculoService.findCalculoById(idCalculo);
        // A single registration whose carnê is in ERRO is enough to treat the whole run as failed,
        // even if the job itself COMPLETED.
        boolean algumCarneFalhou = calculo.getCadastros()
            .stream()
            .anyMatch(c -> SituacaoCarne.ERRO.equals(c.getSituacaoCarne()));
        // Success needs both a COMPLETED job and no carnê errors. For example, COMPLETED with one
        // registration in ERRO skips this branch and goes to the error branch.
        if (BatchStatus.COMPLETED.equals(jobExecution.getStatus()) && !algumCarneFalhou) {
            calculo.setSituacao(SituacaoCalculo.CARNE_GERADO);
            calculoService.save(calculo, null);
            notificacao.text("Geração dos carnês finalizada com sucesso.")
                .title(String.format(
                    "A geração dos carnês dos lotes de impressão do cálculo %d foi finalizada com sucesso.",
                    idCalculo))
                .metadata(JOB_TYPE, CALCULO_GERACAO_CARNE).metadata(ID, idCalculo);
        }
        // This condition is the opposite of the success one only when the status is COMPLETED or
        // FAILED. A STOPPED run without carnê errors matches neither branch, so the calculation
        // stays GERANDO_CARNE.
        if (BatchStatus.FAILED.equals(jobExecution.getStatus()) || algumCarneFalhou) {
            // Without the marker, beforeJob never set GERANDO_CARNE, so the status is left as it
            // was.
            if (jobExecution.getExecutionContext().containsKey(SITUACAO_GERANDO_CARNE)) {
                calculo.setSituacao(SituacaoCalculo.ERRO_GERACAO_CARNE);
                calculoService.save(calculo, null);
            }
            // When only carnê errors led here, the job finished normally, so the "errors" list may
            // hold no exceptions.
            notificacao.text("Erro na geração dos carnês.")
                .title(String.format(
                    "Não foi possível realizar a geração dos carnês dos lotes de impressão do cálculo %d.",
                    idCalculo))
                .metadata(JOB_TYPE, CALCULO_GERACAO_CARNE).metadata(ID, idCalculo)
                .metadata("errors", jobExecution.getAllFailureExceptions());
        }

        // Sent for every outcome; a status handled by neither branch sends a notification with no
        // text or title.
        notificacaoClient.send(notificacao.build(), SecurityUtils.getUserId());
    }
}
