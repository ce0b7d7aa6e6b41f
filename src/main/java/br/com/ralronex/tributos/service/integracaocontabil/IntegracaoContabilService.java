/*
 * Turns payment lots, payment reversals, rehabilitations, credit reversals and asset records into
 * accounting integration lots, and publishes a CREATED outbox event for each one. integrarLote
 * handles one payment lot on request. The day-based flow runs through integrarDatas, reached from
 * a new or retried async task. That flow creates or reuses a task execution, notifies the user at
 * start and end or on error, and marks the execution finished or failed. Within a run the order is
 * fixed: check the daily movements, then the asset integration, then four kinds of lots per day,
 * then mark the days as integrated. republish re-sends the payload of a lot that is still waiting
 * for accounting.
 */
package br.com.ralronex.tributos.service.integracaocontabil;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.gateway.client.service.NotificacaoClient;
import br.com.ralronex.gateway.dto.DestinoNotificacao;
import br.com.ralronex.gateway.dto.Notificacao;
import br.com.ralronex.outbox.publisher.Publisher;
import br.com.ralronex.tributos.domain.integracaocontabil.IntegracaoPatrimonial;
import br.com.ralronex.tributos.domain.integracaocontabil.LoteIntegracaoContabil;
import br.com.ralronex.tributos.domain.movimentacaodiaria.MovimentacaoDiaria;
import br.com.ralronex.tributos.domain.movimentacaodiaria.SituacaoMovimentacaoDiaria;
import br.com.ralronex.tributos.domain.pagamento.PagamentoLote;
import br.com.ralronex.tributos.domain.pagamento.SituacaoPagamentoLote;
import br.com.ralronex.tributos.domain.tarefaassincrona.TarefaAssincrona;
import br.com.ralronex.tributos.domain.tarefaassincrona.TarefaAssincronaExecucao;
import br.com.ralronex.tributos.domain.tarefaassincrona.TipoParametro;
import br.com.ralronex.tributos.domain.tarefaassincrona.TipoTarefaAssincrona;
import br.com.ralronex.tributos.dto.integracaocontabil.IntegracaoContabilPayload;
import br.com.ralronex.tributos.dto.integracaocontabil.LoteIntegracaoContabilDTO;
import br.com.ralronex.tributos.dto.integracaocontabil.LoteItemIntegracaoContabilDTO;
import br.com.ralronex.tributos.dto.integracaocontabil.SituacaoIntegracaoContabil;
import br.com.ralronex.tributos.dto.integracaocontabil.SolicitacaoIntegracaoDTO;
import br.com.ralronex.tributos.dto.integracaocontabil.TipoMovimento;
import br.com.ralronex.tributos.service.MovimentacaoDiariaService;
import br.com.ralronex.tributos.service.PagamentoLoteService;
import br.com.ralronex.tributos.service.TarefaAssincronaService;
import br.com.ralronex.tributos.util.DateUtils;
import br.com.ralronex.tributos.utils.TenantUtils;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.stream.Collectors;

import org.apache.commons.lang3.NotImplementedException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.interceptor.TransactionAspectSupport;

import static br.com.ralronex.outbox.domain.OutboxActions.CREATED;

@Service
public class IntegracaoContabilService {

    private static final Logger LOGGER = LoggerFactory.getLogger(IntegracaoContabilService.class);
    /**
     * Used only to show a rejected day in the open-lot error message, in day/month/year form with
     * slashes.
     */
    private static final DateTimeFormatter formatterUserDate = DateTimeFormatter.ofPattern("dd/MM/yyyy");
    /**
     * Lot number first, then exercise: lot 12 of exercise 5 becomes "12/5".
     */
    private static final String ID_ANO = "%d/%d";

    /**
     * Collaborators are injected once through the constructor and hold no per-run state; each run
     * passes its data through method arguments.
     */
    private final MovimentacaoDiariaService movimentacaoDiariaService;
    private final LoteIntegracaoContabilService loteIntegracaoContabilService;
    private final LoteItemIntegracaoContabilService loteItemIntegracaoContabilService;
    private final PagamentoLoteService pagamentoLoteService;
    private final Publisher publisher;
    private final IntegracaoPatrimonialService integracaoPatrimonialService;
    private final TarefaAssincronaService tarefaAssincronaService;
    private final NotificacaoClient notificacaoClient;

    public IntegracaoContabilService(final MovimentacaoDiariaService movimentacaoDiariaService,
                                     final LoteIntegracaoContabilService loteIntegracaoContabilService,
                                     final LoteItemIntegracaoContabilService loteItemIntegracaoContabilService,
                                     final PagamentoLoteService pagamentoLoteService,
                                     final Publisher publisher,
                                     final IntegracaoPatrimonialService integracaoPatrimonialService, TarefaAssincronaService tarefaAssincronaService, NotificacaoClient notificacaoClient) {
        this.movimentacaoDiariaService = movimentacaoDiariaService;
        this.loteIntegracaoContabilService = loteIntegracaoContabilService;
        this.loteItemIntegracaoContabilService = loteItemIntegracaoContabilService;
        this.pagamentoLoteService = pagamentoLoteService;
        this.publisher = publisher;
        this.integracaoPatrimonialService = integracaoPatrimonialService;
        this.tarefaAssincronaService = tarefaAssincronaService;
        this.notificacaoClient = notificacaoClient;
    }

    /**
     * Fails with a validation message naming the id when the lot is absent. The items query takes
     * the lot's type as well as its id, so the lot must be loaded before the items. The items are
     * then attached to the DTO built from the entity.
     */
    public LoteIntegracaoContabilDTO loadInformacoesLote(final Long id) {
        final LoteIntegracaoContabil lote = loteIntegracaoContabilService
                .findById(id)
                .orElseThrow(() -> new EloValidationException(String.format("Lote %d não encontrado.", id)));

        final List<LoteItemIntegracaoContabilDTO> itens = loteItemIntegracaoContabilService.findItensIntegracao(id, lote.getTipoLote());

        final LoteIntegracaoContabilDTO loteIntegracao = lote.toDTO();
        loteIntegracao.setItens(itens);

        return loteIntegracao;
    }

    @Transactional
    public LoteIntegracaoContabil integrarLote(final SolicitacaoIntegracaoDTO solicitacaoIntegracaoDTO) {
        if (TipoMovimento.PAGAMENTO.equals(solicitacaoIntegracaoDTO.getTipo())) {
            final PagamentoLote pagamentoLote = pagamentoLoteService.findByPagamentoLote(solicitacaoIntegracaoDTO.getEntidade(), solicitacaoIntegracaoDTO.getExercicio(), solicitacaoIntegracaoDTO.getLote());

            // A lot still ABERTO cannot be integrated; the message shows it as lote/exercicio.
            if (SituacaoPagamentoLote.ABERTO.equals(pagamentoLote.getSituacao())) {
                throw new EloValidationException(String.format("Não é possível integrar lote em aberto %d/%d.", pagamentoLote.getId().getLote(), pagamentoLote.getId().getExercicio()));
            }

            // A null result means the payment lot was never integrated. An existing integration
            // blocks a new one unless accounting reversed it (ESTORNADO_CONTABILIDADE), which
            // allows a re-send.
            final LoteIntegracaoContabil loteIntegracaoContabil = loteIntegracaoContabilService.findLoteIntegracaoByPagamentoLoteId(pagamentoLote);
            if (Objects.nonNull(loteIntegracaoContabil) && !SituacaoIntegracaoContabil.ESTORNADO_CONTABILIDADE.equals(loteIntegracaoContabil.getSituacaoIntegracaoContabil())) {
                throw new EloValidationException(String.format("Não é possível integrar lote %d/%d já enviado para a contabilidade.", loteIntegracaoContabil.getLote(), loteIntegracaoContabil.getExercicio()));
            }

            // Runs inside this method's transaction, so the generated lot and its outbox event are
            // committed together.
            return solicitaIntegracaoLotePagamento(pagamentoLote);
        }

        throw new NotImplementedException(String.format("Integração para o tipo de movimento %s não implementada.", solicitacaoIntegracaoDTO.getTipo().getDescricao()));
    }

    @Async
    @Transactional
    public void integrarDatasAssincrono(List<LocalDate> datasSelecionadas, String userAise, String userId) {
        integrarDatasEmTarefaAssincrona(datasSelecionadas, userAise, userId);
    }

    /**
     * Creates a fresh task and execution for the chosen dates, announces the start, then runs the
     * integration. Failures are absorbed by integrarDatas, so this method returns normally either
     * way.
     */
    @Transactional
    public void integrarDatasEmTarefaAssincrona(List<LocalDate> datasSelecionadas, String userAise, String userId) {
        TarefaAssincronaExecucao execucao = tarefaAssincronaService.criarTarefaAssincronaIntegracaoContabil(datasSelecionadas);
        // The task id, not the execution, is what appears in notification titles and metadata, so
        // all attempts of one task share it.
        Long tarefa = execucao.getTarefaAssincrona().getId();

        sendNotificacao(String.format("Iniciada a integração contábil de dias da tarefa %s", tarefa), tarefa, userId);

        integrarDatas(datasSelecionadas, execucao, userAise, userId);
    }

    @Async
    @Transactional
    public void retryIntegrarDatasAssincrono(Long tarefa, String userAise, String userId) {
        retryIntegrarDatasEmTarefaAssincrona(tarefa, userAise, userId);
    }

    /**
     * Retries an existing task by adding a new execution to it, so earlier failed executions stay
     * on record.
     */
    @Transactional
    public void retryIntegrarDatasEmTarefaAssincrona(Long tarefa, String userAise, String userId) {
        TarefaAssincrona tarefaAssincrona = tarefaAssincronaService.findOne(tarefa);
        TarefaAssincronaExecucao execucao = tarefaAssincronaService.criarNovaExecucao(tarefaAssincrona);
        // Dates are rebuilt from the task parameters whose key is DATA_INTEGRACAO and whose type
        // is DATA; any other parameter is ignored. If none match, the run proceeds with an empty
        // list.
        List<LocalDate> datas = tarefaAssincrona.getParametros()
                .stream()
                .filter(parametro -> "DATA_INTEGRACAO".equals(parametro.getChave())
                        && TipoParametro.DATA.equals(parametro.getTipo()))
                .map(parametro -> DateUtils.stringToLocalDate(parametro.getValor()))
                .collect(Collectors.toList());

        sendNotificacao(String.format("Iniciada nova tentativa da integração contábil de dias da tarefa %s", tarefa), tarefa, userId);

        integrarDatas(datas, execucao, userAise, userId);
    }

    @Transactional
    public void integrarDatas(List<LocalDate> datasSelecionadas, TarefaAssincronaExecucao execucao, String userAise, String userId) {
        LOGGER.info("Início da integração contábil de dias");
        Long tarefa = execucao.getTarefaAssincrona().getId();

        // Starts empty so that the catch block can call the reset safely when the verification
        // itself throws before returning anything.
        List<MovimentacaoDiaria> movimentacoesDiarias = new ArrayList<>();

        try {
            // Returns the daily movements that will be marked as integrated at the end, and the
            // catch block resets exactly these.
            movimentacoesDiarias = movimentacaoDiariaService.verificaSituacaoParaIntegracaoContabil(datasSelecionadas, userAise);
            // Asset integration is generated once for all selected dates, before the per-day loop.
            solicitaIntegracaoPatrimonial(datasSelecionadas);

            // Each date is processed to completion, in this order, before the next date. An open
            // payment lot on any date throws and aborts the remaining dates.
            datasSelecionadas.forEach(data -> {
                integrarPagamentos(data);
                solicitaIntegracaoEstornoPagamento(data);
                solicitaIntegracaoReabilitacaoPagamento(data);
                solicitaIntegracaoLoteEstornoCredito(data);
            });
            // Daily movements are marked as integrated only after every date has succeeded.
            movimentacaoDiariaService.integrarData(movimentacoesDiarias);
        } catch (Exception exception) {
            LOGGER.error("Erro na integração contábil de dias: {}", exception.getMessage());
            // The exception is not rethrown. What the run generated (lots, outbox events, daily
            // movements) is rolled back with the transaction; the execution is marked with the
            // error and the user notified in their own transactions, so the caller never sees
            // the failure.
            TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
            // Puts the movements collected so far back to TRIBUTACAO.
            movimentacaoDiariaService.updateSituacaoMovimentacoesDiarias(movimentacoesDiarias, SituacaoMovimentacaoDiaria.TRIBUTACAO);
            tarefaAssincronaService.marcarExecucaoComErro(execucao, exception.getMessage());
            sendNotificacao(String.format("Ocorreu um erro na integração contábil de dias da tarefa %s", tarefa), tarefa, userId);

            return;
        }

        // Reached only when no exception occurred; marks the execution finished and sends the
        // completion notice.
        tarefaAssincronaService.finalizarExecucao(execucao);
        sendNotificacao(String.format("Finalizada a integração contábil de dias da tarefa %s", tarefa), tarefa, userId);
        LOGGER.info("Término da integração contábil de dias");
    }

    /**
     * Re-publishes the full lot payload from toPayload(), while the generation paths send only id
     * and situation. Only lots in AGUARDANDO_CONTABILIZACAO are accepted; any other state is
     * rejected with a validation error.
     */
    public void republish(final Long idLote) {
        LoteIntegracaoContabil lote = loteIntegracaoContabilService
                .findById(idLote)
                .orElseThrow(() -> new EloValidationException(String.format("Lote %d não encontrado.", idLote)));

        if (!SituacaoIntegracaoContabil.AGUARDANDO_CONTABILIZACAO.equals(lote.getSituacaoIntegracaoContabil())) {
            throw new EloValidationException(String.format("Apenas lotes com status %s podem ser reenviados.", SituacaoIntegracaoContabil.AGUARDANDO_CONTABILIZACAO.getDescricao()));
        }

        publisher.publish(CREATED, lote.toPayload());
    }

    /**
     * Collects the day's payment lots that are not yet integrated and checks them before
     * generating anything.
     */
    private void integrarPagamentos(final LocalDate data) {
        final List<PagamentoLote> lotes = pagamentoLoteService.findAllNotIntegradoByDataMovimentoAndSituacao(data);

        // Open lots are listed as lote/exercicio joined by commas: lots 3 and 8 of exercise 5 give
        // "3/5,8/5". An empty string means no lot is open.
        final String lotesAbertos = lotes
                .stream()
                .filter(lote -> SituacaoPagamentoLote.ABERTO.equals(lote.getSituacao()))
                .map(lote -> String.format(ID_ANO, lote.getId().getLote(), lote.getId().getExercicio()))
                .collect(Collectors.joining(","));

        // One open lot rejects the whole day, so no payment lot of that day is published while
        // another is still open.
        if (!lotesAbertos.isEmpty()) {
            throw new EloValidationException(String.format("Data %s possuí lote(s) em aberto %s.", data.format(formatterUserDate), lotesAbertos));
        }

        // Each lot is generated and published separately, in the order the query returned them.
        lotes.forEach(this::solicitaIntegracaoLotePagamento);
    }

    /**
     * Shared by integrarLote and integrarPagamentos. The lot is created first because its
     * generated id and situation are the only fields put in the event payload.
     */
    private LoteIntegracaoContabil solicitaIntegracaoLotePagamento(final PagamentoLote pagamentoLote) {
        final LoteIntegracaoContabil loteIntegracaoContabil = loteIntegracaoContabilService.geraLoteIntegracaoPagamento(pagamentoLote);
        final IntegracaoContabilPayload integracaoContabilPayload = new IntegracaoContabilPayload();
        integracaoContabilPayload.setId(loteIntegracaoContabil.getId());
        integracaoContabilPayload.setSituacao(loteIntegracaoContabil.getSituacaoIntegracaoContabil());
        publisher.publish(CREATED, integracaoContabilPayload);

        LOGGER.info("Payload de Integração Contábil (Pagamento) enviado para publicação - ID {}", integracaoContabilPayload.getId());

        return loteIntegracaoContabil;
    }

    /**
     * Reversal lots for the day are generated by loteIntegracaoContabilService; each returned lot
     * gets one event with its id and situation, and an empty list publishes nothing.
     */
    private void solicitaIntegracaoEstornoPagamento(final LocalDate dataEstorno) {
        final List<LoteIntegracaoContabil> lotesIntegracaoContabil = loteIntegracaoContabilService.geraIntegracaoEstornoPagamento(dataEstorno);
        lotesIntegracaoContabil.forEach(loteIntegracaoContabil -> {
            final IntegracaoContabilPayload integracaoContabilPayload = new IntegracaoContabilPayload();
            integracaoContabilPayload.setId(loteIntegracaoContabil.getId());
            integracaoContabilPayload.setSituacao(loteIntegracaoContabil.getSituacaoIntegracaoContabil());
            publisher.publish(CREATED, integracaoContabilPayload);

            LOGGER.info("Payload de Integração Contábil (Estorno Pagamento) enviado para publicação - ID {}", integracaoContabilPayload.getId());
        });
    }

    /**
     * Same pattern as the reversals, for rehabilitated payments of the day: one event per
     * generated lot.
     */
    private void solicitaIntegracaoReabilitacaoPagamento(final LocalDate dataReabilitacao) {
        final List<LoteIntegracaoContabil> lotesIntegracaoContabil = loteIntegracaoContabilService.geraIntegracaoReabilitacaoPagamento(dataReabilitacao);
        lotesIntegracaoContabil.forEach(loteIntegracaoContabil -> {
            final IntegracaoContabilPayload integracaoContabilPayload = new IntegracaoContabilPayload();
            integracaoContabilPayload.setId(loteIntegracaoContabil.getId());
            integracaoContabilPayload.setSituacao(loteIntegracaoContabil.getSituacaoIntegracaoContabil());
            publisher.publish(CREATED, integracaoContabilPayload);

            LOGGER.info("Payload de Integração Contábil (Reabilitação Pagamento) enviado para publicação - ID {}", integracaoContabilPayload.getId());
        });
    }

    /**
     * Same pattern for credit reversals of the day; only lots that the generation call returns are
     * published.
     */
    private void solicitaIntegracaoLoteEstornoCredito(final LocalDate dataEstorno) {
        final List<LoteIntegracaoContabil> lotesIntegracaoContabil = loteIntegracaoContabilService.geraIntegracaoEstornoCredito(dataEstorno);
        lotesIntegracaoContabil.forEach(loteIntegracaoContabil -> {
            final IntegracaoContabilPayload integracaoContabilPayload = new IntegracaoContabilPayload();
            integracaoContabilPayload.setId(loteIntegracaoContabil.getId());
            integracaoContabilPayload.setSituacao(loteIntegracaoContabil.getSituacaoIntegracaoContabil());
            publisher.publish(CREATED, integracaoContabilPayload);

            LOGGER.info("Payload de Integração Contábil (Estorno Crédito) enviado para publicação - ID {}", integracaoContabilPayload.getId());
        });
    }

    /**
     * Receives all dates at once; each generated asset record is published with its own
     * toPayload() form, not the id-and-situation payload.
     */
    private void solicitaIntegracaoPatrimonial(final List<LocalDate> datasMovimento) {
        final List<IntegracaoPatrimonial> integracoesPatrimoniais = integracaoPatrimonialService.geraIntegracaoPatrimonial(datasMovimento);
        integracoesPatrimoniais.forEach(integracaoPatrimonial -> publisher.publish(CREATED, integracaoPatrimonial.toPayload()));
    }

    /**
     * The tenant id is read from TenantUtils at call time, and the metadata carries the task type
     * INTEGRACAO_CONTABIL_DIA and the task id so the receiver can link back to the task.
     */
    private void sendNotificacao(String title, Long tarefa, String userId) {
        Notificacao notificacao = Notificacao.builder()
                .title(title)
                .time(new Date())
                .tenantId(TenantUtils.getIdentificadorTenant())
                .destinoNotificacao(DestinoNotificacao.TRIBUTOS)
                .metadata("tipoTarefaAssincrona", TipoTarefaAssincrona.INTEGRACAO_CONTABIL_DIA)
                .metadata("tarefa", tarefa)
                .build();

        // userId must be a UUID string; UUID.fromString throws IllegalArgumentException for any
        // other form.
        notificacaoClient.send(notificacao, UUID.fromString(userId));
    }
}
