/*
 * Job listener that frames a calculation simulation run: it checks and marks the Calculo before
 * the job and records the outcome after it, sending a notification both times. beforeJob accepts
 * only a Calculo in GERANDO_SIMULACAO, ERRO_SIMULACAO or SIMULACAO_GERADA, saves it as
 * GERANDO_SIMULACAO tied to this job execution, then compiles the tributo formulas and stores
 * them, together with the minimum-value exemption parameter, in the job execution context for
 * SimulacaoCalculoBatchProcessor. afterJob uses the context flag written by beforeJob to decide
 * whether a failed run may mark the Calculo as ERRO_SIMULACAO.
 */
package br.com.ralronex.tributos.batch.simulacaocalculo;

import br.com.ralronex.core.enumerable.common.ModuloEnum;
import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.gateway.client.service.NotificacaoClient;
import br.com.ralronex.gateway.dto.DestinoNotificacao;
import br.com.ralronex.gateway.dto.Notificacao;
import br.com.ralronex.tributos.calculo.domain.Calculo;
import br.com.ralronex.tributos.calculo.domain.SituacaoCalculo;
import br.com.ralronex.tributos.calculo.domain.TipoCalculo;
import br.com.ralronex.tributos.calculo.dto.CalculoBuildDTO;
import br.com.ralronex.tributos.calculo.service.CalculoService;
import br.com.ralronex.tributos.calculo.service.CalculoTributoExecucaoService;
import br.com.ralronex.tributos.calculo.service.CalculoTributoService;
import br.com.ralronex.tributos.domain.Divida;
import br.com.ralronex.tributos.domain.JobType;
import br.com.ralronex.tributos.domain.ParametroEntidadeExercicio;
import br.com.ralronex.tributos.domain.ParametroEntidadeExercicioEnum;
import br.com.ralronex.tributos.domain.batch.BatchJobExecution;
import br.com.ralronex.tributos.domain.calculo.CalculoTributo;
import br.com.ralronex.tributos.security.SecurityUtils;
import br.com.ralronex.tributos.service.ParametroEntidadeExercicioService;
import br.com.ralronex.tributos.utils.TenantUtils;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.springframework.batch.core.BatchStatus;
import org.springframework.batch.core.JobExecution;
import org.springframework.batch.core.listener.JobExecutionListenerSupport;
import org.springframework.stereotype.Component;

@Component
public class SimulacaoCalculoJobListener extends JobExecutionListenerSupport {

    private static final String JOB_TYPE = "jobType";
    private static final String ID_CALCULO = "idCalculo";
    /**
     * Context key written only after the Calculo was saved as GERANDO_SIMULACAO; afterJob checks
     * it to know the status change happened.
     */
    private static final String SITUACAO_GERANDO_SIMULACAO = "situacaoGerandoSimulacao";

    private final NotificacaoClient notificacaoClient;
    private final CalculoService calculoService;
    private final CalculoTributoService calculoTributoService;
    private final CalculoTributoExecucaoService calculoTributoExecucaoService;
    private final ParametroEntidadeExercicioService parametroEntidadeExercicioService;

    public SimulacaoCalculoJobListener(NotificacaoClient notificacaoClient,
                                       CalculoService calculoService,
                                       CalculoTributoService calculoTributoService,
                                       CalculoTributoExecucaoService calculoTributoExecucaoService,
                                       ParametroEntidadeExercicioService parametroEntidadeExercicioService) {
        this.notificacaoClient = notificacaoClient;
        this.calculoService = calculoService;
        this.calculoTributoService = calculoTributoService;
        this.calculoTributoExecucaoService = calculoTributoExecucaoService;
        this.parametroEntidadeExercicioService = parametroEntidadeExercicioService;
    }

    @Override
    public void beforeJob(JobExecution jobExecution) {
        super.beforeJob(jobExecution);

        Long idCalculo = jobExecution.getJobParameters().getLong(ID_CALCULO);
        Calculo calculo = calculoService.findOne(idCalculo);

        // Não pode processar caso a situação da simulação não for uma das que estão aqui
        List<SituacaoCalculo> situacoesPassiveisSimulacao = Arrays.asList(SituacaoCalculo.GERANDO_SIMULACAO, SituacaoCalculo.ERRO_SIMULACAO, SituacaoCalculo.SIMULACAO_GERADA);
        // A Calculo in any other situation makes beforeJob throw before anything is saved or put
        // into the context.
        if(!situacoesPassiveisSimulacao.contains(calculo.getSituacao())){
            throw new EloValidationException(String.format("Não é possível processar a simulação de cálculo com a situação \"%s\".", calculo.getSituacao().getDescricao()));
        }

        calculo.setSituacao(SituacaoCalculo.GERANDO_SIMULACAO);
        calculo.setBatchJobExecutionSimulacao(BatchJobExecution.of(jobExecution));
        calculoService.save(calculo, null);
        // Set only after the save succeeds, so a failure while compiling formulas afterwards still
        // leaves the flag in place and afterJob will mark ERRO_SIMULACAO.
        jobExecution.getExecutionContext().putString(SITUACAO_GERANDO_SIMULACAO, "S");

        List<CalculoTributo> tributos = getFormulasCompiladas(calculo);
        // The processor reads this exact key, so renaming it here breaks the step.
        jobExecution.getExecutionContext().put("tributos", tributos);
        jobExecution.getExecutionContext().put("parametroIsencaoValorMinimo", findParametroIsencaoValorMinimo(calculo.getExercicio()));

        Notificacao notificacao = Notificacao.builder()
                .title(String.format("Iniciada a simulação do cálculo %d.", idCalculo))
                .time(new Date())
                .tenantId(TenantUtils.getIdentificadorTenant())
                .destinoNotificacao(DestinoNotificacao.TRIBUTOS)
                .metadata(JOB_TYPE, JobType.SIMULACAO_CALCULO.getTipo())
                .metadata(ID_CALCULO, idCalculo)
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

        // On success the service decides whether the situation becomes SIMULACAO_GERADA; this
        // listener does not set it directly.
        if (BatchStatus.COMPLETED.equals(jobExecution.getStatus())) {
            calculoService.updateSituacaoSimulacaoGeradaSeTodosCadastrosCalculados(idCalculo);

            notificacao.title(
                    String.format("Finalizada a simulação do cálculo %d com sucesso.", idCalculo))
                    .metadata(JOB_TYPE, JobType.SIMULACAO_CALCULO.getTipo())
                    .metadata(ID_CALCULO, idCalculo);
        }

        // A status that is neither COMPLETED nor FAILED, such as STOPPED, still sends a
        // notification, but with only time, tenant and destination set, with no title or metadata.
        if (BatchStatus.FAILED.equals(jobExecution.getStatus())) {
            // The situation stays as it was when beforeJob stopped before saving the calculation.
            if (jobExecution.getExecutionContext().containsKey(SITUACAO_GERANDO_SIMULACAO)) {
                calculoService.updateSituacaoCalculo(idCalculo, SituacaoCalculo.ERRO_SIMULACAO);
            }

            notificacao.title(
                            String.format("Ocorreu um erro na simulação do cálculo %d.", idCalculo))
                    .metadata(JOB_TYPE, JobType.SIMULACAO_CALCULO.getTipo())
                    .metadata(ID_CALCULO, idCalculo)
                    .metadata("errors", jobExecution.getAllFailureExceptions());
        }

        notificacaoClient.send(notificacao.build(), SecurityUtils.getUserId());
    }


    /**
     * Compiles each tributo's formula once for the whole job and attaches the result to the
     * tributo, so items do not recompile it. Tracing is enabled only when the Calculo type is
     * SIMPLES; for any other type traceAtivo is false.
     */
    private List<CalculoTributo> getFormulasCompiladas(Calculo calculo) {
        Boolean traceAtivo = TipoCalculo.SIMPLES.equals(calculo.getTipo());
        List<CalculoTributo> tributos = findFormulas(calculo);

        for (CalculoTributo tributo : tributos) {
            CalculoBuildDTO calculoBuildDTO = calculoTributoExecucaoService.getFormulaCompilada(tributo, traceAtivo);
            tributo.setCalculoBuildDTO(calculoBuildDTO);
        }

        return tributos;
    }

    /**
     * Fetches the tributos, with their scripts, for the Calculo's debts and exercise. An empty
     * result aborts the job with a validation error listing the debt numbers joined by ", ", for
     * example debts 10 and 20 give "10, 20".
     */
    private List<CalculoTributo> findFormulas(Calculo calculo) {
        List<Divida> dividas = calculo.getDividas();
        List<CalculoTributo> tributos = calculoTributoService.findByDividasAndExercicioJoinFetchScript(
                dividas, calculo.getExercicio());

        if (tributos.isEmpty()) {
            String ids = dividas.stream().map(divida -> divida.getDivida().toString()).collect(Collectors.joining(", "));
            throw new EloValidationException(String.format("Nāo foram encontradas fórmulas para calcular os tributos da(s) dívida(s) %s no exercício de %d.", ids, calculo.getExercicio()));
        }

        return tributos;
    }

    /**
     * Looks up the tax-module ISENCAO_VALORMINIMO_DEBITO parameter for the exercise and returns
     * its raw string value, or null when no such parameter exists.
     */
    private String findParametroIsencaoValorMinimo(Long exercicio) {
        ParametroEntidadeExercicio parametroIsencaoValorMinimo = parametroEntidadeExercicioService.findByExercicioAndModuloAndParametro(
                exercicio,
                ModuloEnum.MODULO_TRIBUTARIO.getValue(),
                ParametroEntidadeExercicioEnum.ISENCAO_VALORMINIMO_DEBITO.getValue());

        if (Objects.isNull(parametroIsencaoValorMinimo)) {
            return null;
        }

        return parametroIsencaoValorMinimo.getValor();
    }
}
