/*
 * Prepares and closes the active-debt book generation job. beforeJob reads the job parameters: a
 * JSON filter, a JSON LivroId, a "P" flag for per-installment inscription and an optional
 * inscription date. It derives englobaDebitos from an entity/year parameter, checks the date,
 * links the book to this execution and saves it. It then stores everything in the execution
 * context, where LivroDividaAtivaBatchProcessor reads it, and sends a start notification.
 * afterJob, on success, calls atualizarValorPai on the stored book and notifies with entity, year
 * and book number; on failure it notifies with the failure exceptions. The class-level
 * @Transactional runs these public callbacks inside a transaction.
 */
package br.com.ralronex.tributos.batch.createlivrodividaativa;

import br.com.ralronex.core.enumerable.common.ModuloEnum;
import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.gateway.client.service.NotificacaoClient;
import br.com.ralronex.gateway.dto.DestinoNotificacao;
import br.com.ralronex.gateway.dto.Notificacao;
import br.com.ralronex.tributos.domain.FormaPagamento;
import br.com.ralronex.tributos.domain.JobType;
import br.com.ralronex.tributos.domain.Livro;
import br.com.ralronex.tributos.domain.LivroId;
import br.com.ralronex.tributos.domain.ParametroEntidadeExercicio;
import br.com.ralronex.tributos.domain.ParametroEntidadeExercicioEnum;
import br.com.ralronex.tributos.domain.batch.BatchJobExecution;
import br.com.ralronex.tributos.dto.dividaativa.FiltroGeraLivroDTO;
import br.com.ralronex.tributos.exception.JobParameterSerializationException;
import br.com.ralronex.tributos.security.SecurityUtils;
import br.com.ralronex.tributos.service.FormaPagamentoService;
import br.com.ralronex.tributos.service.GeraLivroDividaAtivaBatchService;
import br.com.ralronex.tributos.service.LivroService;
import br.com.ralronex.tributos.service.ParametroEntidadeExercicioService;
import br.com.ralronex.tributos.service.ValidaDataMovimentacaoService;
import br.com.ralronex.tributos.util.DateUtils;
import br.com.ralronex.tributos.utils.TenantUtils;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.time.LocalDate;
import java.util.Date;
import java.util.Objects;
import java.util.Optional;

import javax.transaction.Transactional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.batch.core.BatchStatus;
import org.springframework.batch.core.JobExecution;
import org.springframework.batch.core.JobParameters;
import org.springframework.batch.core.listener.JobExecutionListenerSupport;
import org.springframework.stereotype.Component;

@Component
@Transactional
public class LivroDividaAtivaJobListener extends JobExecutionListenerSupport {

    private final Logger log = LoggerFactory.getLogger(LivroDividaAtivaJobListener.class);

    /**
     * Context key shared by beforeJob and afterJob, and matched by the literal "livro" read in
     * LivroDividaAtivaBatchProcessor.
     */
    private static final String LIVRO = "livro";

    private final NotificacaoClient notificacaoClient;
    private final GeraLivroDividaAtivaBatchService geraLivroDividaAtivaBatchService;
    private final ObjectMapper objectMapper;
    private final ParametroEntidadeExercicioService parametroEntidadeExercicioService;
    private final LivroService livroService;
    private final FormaPagamentoService formaPagamentoService;
    private final ValidaDataMovimentacaoService validaDataMovimentacaoService;

    public LivroDividaAtivaJobListener(NotificacaoClient notificacaoClient, GeraLivroDividaAtivaBatchService geraLivroDividaAtivaBatchService,
                                       ObjectMapper objectMapper, ParametroEntidadeExercicioService parametroEntidadeExercicioService,
                                       LivroService livroService, FormaPagamentoService formaPagamentoService,
                                       ValidaDataMovimentacaoService validaDataMovimentacaoService) {
        this.notificacaoClient = notificacaoClient;
        this.geraLivroDividaAtivaBatchService = geraLivroDividaAtivaBatchService;
        this.objectMapper = objectMapper;
        this.parametroEntidadeExercicioService = parametroEntidadeExercicioService;
        this.livroService = livroService;
        this.formaPagamentoService = formaPagamentoService;
        this.validaDataMovimentacaoService = validaDataMovimentacaoService;
    }

    @Override
    public void beforeJob(JobExecution jobExecution) {
        super.beforeJob(jobExecution);
        FiltroGeraLivroDTO filtro = getFiltroFromJobParameters(jobExecution.getJobParameters());

        // Only the exact value "P" selects per-installment inscription; any other value, or a
        // missing parameter, selects per-debit.
        Boolean inscricaoPorParcela = "P".equals(jobExecution.getJobParameters().getString("inscricaoPorParcela"));
        // Runs before the book is loaded or saved, so a conflicting configuration stops the job
        // with nothing persisted.
        Boolean englobaDebitos = getEnglobaDebito(inscricaoPorParcela);
        Livro livro = getLivroFromParameters(jobExecution.getJobParameters());
        Date dataInscricaoParametro = jobExecution.getJobParameters().getDate("dataInscricao");

        // A missing date falls back to the current moment and is logged as a warning with the
        // execution id.
        if (Objects.isNull(dataInscricaoParametro)) {
            log.warn("Job execution {} sem data de inscrição no parametro, utilizando data atual.", jobExecution.getId());
            dataInscricaoParametro = new Date();
        }

        LocalDate dataInscricao = DateUtils.dateToLocalDate(dataInscricaoParametro);

        // Checked against the book's entity before the book is linked and saved, so an exception
        // here leaves the stored book unchanged.
        validaDataMovimentacaoService.validaMesEDia(livro.getId().getEntidade(), dataInscricao);

        // The book is persisted with its link to this execution before any step processes items.
        livro.setBatchJobExecution(BatchJobExecution.of(jobExecution));
        livroService.save(livro, null);

        // Fetched once and shared through the context; the processor passes it to the surcharge
        // calculation and the per-debit record builder.
        FormaPagamento formaPagamentoPadrao = formaPagamentoService.findFormaPagamentoPadrao(Optional.empty());

        // The processor casts these keys back to Livro, FiltroGeraLivroDTO, Boolean, Boolean,
        // FormaPagamento and LocalDate, so the key names and value types here must stay in step
        // with it.
        jobExecution.getExecutionContext().put(LIVRO, livro);
        jobExecution.getExecutionContext().put("filtro", filtro);
        jobExecution.getExecutionContext().put("inscricaoPorParcela", inscricaoPorParcela);
        jobExecution.getExecutionContext().put("englobaDebitos", englobaDebitos);
        jobExecution.getExecutionContext().put("formaPagamentoPadrao", formaPagamentoPadrao);
        jobExecution.getExecutionContext().put("dataInscricao", dataInscricao);
        enviaNotificacaoInicio(jobExecution);
    }

    /**
     * The "livroId" parameter holds a JSON LivroId; a parse failure is rethrown as
     * JobParameterSerializationException.
     */
    private Livro getLivroFromParameters(JobParameters jobParameters) {
        try {
            LivroId livroId = objectMapper.readValue(jobParameters.getString("livroId"), LivroId.class);
            return livroService.findOne(livroId);
        } catch (IOException e) {
            throw new JobParameterSerializationException("Erro ao deserializar o livro no parametro do job", e);
        }
    }

    private FiltroGeraLivroDTO getFiltroFromJobParameters(JobParameters jobParameters) {
        try {
            return objectMapper.readValue(jobParameters.getString("filtro"), FiltroGeraLivroDTO.class);
        } catch (IOException e) {
            throw new JobParameterSerializationException("Erro ao deserializar o filtro no parametro do job", e);
        }
    }

    /**
     * englobaDebitos is true only when the parameter exists with value exactly "S"; an absent
     * parameter gives false. Per-installment mode with "S" is rejected, while per-debit mode with
     * "S" returns true.
     */
    private Boolean getEnglobaDebito(Boolean inscricaoPorParcela) {
        Boolean englobaDebitos = parametroEntidadeExercicioService
                .findByModuloAndParametro(ModuloEnum.MODULO_TRIBUTARIO, ParametroEntidadeExercicioEnum.ENGLOBA_DEBITO_DIVIDA_ATIVA)
                .map(ParametroEntidadeExercicio::getValor)
                .map(valor -> "S".equals(valor))
                .orElse(Boolean.FALSE);
        if (inscricaoPorParcela && englobaDebitos) {
            throw new EloValidationException(
                    "Parâmetro Tipo Inscrição Dívida Ativa configurado errado. Não é possível englobar parcelas com tipo inscrição por parcela.");
        }
        return englobaDebitos;
    }

    @Override
    public void afterJob(JobExecution jobExecution) {
        super.afterJob(jobExecution);
        enviaNotificacaoFim(jobExecution);
    }

    private void enviaNotificacaoInicio(JobExecution jobExecution) {
        Notificacao notificacao = Notificacao
                .builder()
                .text("Geração do livro de dívida ativa iniciado")
                .title("Foi iniciada a geração do lívro de divida ativa")
                .time(new Date())
                .tenantId(TenantUtils.getIdentificadorTenant())
                .destinoNotificacao(DestinoNotificacao.TRIBUTOS)
                .build();
        notificacaoClient.send(notificacao, SecurityUtils.getUserId());
    }

    private void enviaNotificacaoFim(JobExecution jobExecution) {
        Notificacao.Builder notificacao = Notificacao
                .builder()
                .time(new Date())
                .tenantId(TenantUtils.getIdentificadorTenant())
                .destinoNotificacao(DestinoNotificacao.TRIBUTOS);

        // The book comes from the context, so afterJob relies on beforeJob having stored it under
        // LIVRO.
        if (BatchStatus.COMPLETED.equals(jobExecution.getStatus())) {
            Livro livro = (Livro) jobExecution.getExecutionContext().get(LIVRO);
            // atualizarValorPai runs before the success notification is built and sent, so the
            // notification goes out only after that call returns.
            geraLivroDividaAtivaBatchService.atualizarValorPai(livro);
            Long entidade = livro.getId().getEntidade();
            Long exercicio = livro.getId().getExercicio();
            Long numeroLivro = livro.getId().getLivro();

            notificacao
                    .text("Geração do livro de dívida ativa finalizada com sucesso")
                    .title(String.format("A geração do livro %d/%d foi finalizada com sucesso.", numeroLivro, exercicio))
                    .metadata("jobType", JobType.CREATE_LIVRO_DIVIDA_ATIVA.getTipo())
                    .metadata("entidade", entidade)
                    .metadata("exercicio", exercicio)
                    .metadata("livro", numeroLivro);
        }

        // Any status other than COMPLETED or FAILED falls through both branches and sends a
        // notification with only time, tenant and destination.
        if (BatchStatus.FAILED.equals(jobExecution.getStatus())) {
            notificacao
                    .text("Erro na geração do livro de dívida ativa")
                    .title("Não foi possível realizar a geração do livro.")
                    .metadata("jobType", JobType.CREATE_LIVRO_DIVIDA_ATIVA.getTipo())
                    .metadata("errors", jobExecution.getAllFailureExceptions());
        }

        // The end notification is sent for every final status, using the current user's id.
        notificacaoClient.send(notificacao.build(), SecurityUtils.getUserId());
    }
}
