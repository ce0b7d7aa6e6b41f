/*
 * Checks and settles the detail lines of a payment lot read from a bank return file. Lot
 * verification runs either directly through verificarLote or asynchronously through
 * verificarLoteTarefa, which is tracked as an asynchronous task and reports progress to the user
 * by notification. Each eligible line is matched to its boleto, charges are calculated for the
 * payment date, and the amount paid is compared with the amount due; the outcome is stored on the
 * line as a TipoMensagem, a situation and a message. Manual actions on one line (authorizing an
 * underpayment, correcting the nosso número, granting a discount) check the lot and the line's
 * current TipoMensagem permission, record the user and date, and save; the first two then re-run
 * verification on that line. baixarSequencia generates the payment for one line and closes the lot
 * once every sequence is settled.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.enumerable.common.ModuloEnum;
import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.gateway.client.service.NotificacaoClient;
import br.com.ralronex.gateway.dto.DestinoNotificacao;
import br.com.ralronex.gateway.dto.Notificacao;
import br.com.ralronex.tributos.domain.Bloqueto;
import br.com.ralronex.tributos.domain.MotivoDeducao;
import br.com.ralronex.tributos.domain.ParametroEntidadeExercicio;
import br.com.ralronex.tributos.domain.ParametroEntidadeExercicioEnum;
import br.com.ralronex.tributos.domain.TipoArquivoRetornoPagamento;
import br.com.ralronex.tributos.domain.pagamento.BaixaAutomaticaDetalhe;
import br.com.ralronex.tributos.domain.pagamento.BaixaAutomaticaDetalheId;
import br.com.ralronex.tributos.domain.pagamento.PagamentoLote;
import br.com.ralronex.tributos.domain.pagamento.PagamentoLoteId;
import br.com.ralronex.tributos.domain.pagamento.SituacaoPagamentoLote;
import br.com.ralronex.tributos.domain.tarefaassincrona.TarefaAssincronaExecucao;
import br.com.ralronex.tributos.domain.tarefaassincrona.TipoTarefaAssincrona;
import br.com.ralronex.tributos.domain.tipomensagem.TipoMensagem;
import br.com.ralronex.tributos.domain.tipomensagem.TipoMensagemEnum;
import br.com.ralronex.tributos.dto.AtualizaMotivoDeducaoDTO;
import br.com.ralronex.tributos.dto.AtualizaNossoNumeroDTO;
import br.com.ralronex.tributos.dto.ListasNecessariasCalculaAcrescimoDTO;
import br.com.ralronex.tributos.dto.pagamento.BaixaAutomaticaDetalheDTO;
import br.com.ralronex.tributos.security.SecurityUtils;
import br.com.ralronex.tributos.service.acrescimo.calculo.CalculoAcrescimoService;
import br.com.ralronex.tributos.utils.TenantUtils;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.Date;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.transaction.Transactional;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Service;

@Service
public class ProcessaPagamentoLoteService {

    private static final Logger LOG = LoggerFactory.getLogger(ProcessaPagamentoLoteService.class);

    private final PagamentoLoteService pagamentoLoteService;
    private final BloquetoService bloquetoService;
    private final BaixaAutomaticaDetalheService baixaAutomaticaDetalheService;
    private final TipoMensagemService tipoMensagemService;
    private final MotivoDeducaoService motivoDeducaoService;
    private final PagamentoService pagamentoService;
    private final ProcessaPagamentoLoteSuperSimplesService processaPagamentoLoteSuperSimplesService;
    private final TransferenciaItbiService transferenciaItbiService;
    private final ProcessaPagamentoLoteSiafiService processaPagamentoLoteSiafiService;
    private final ParametroEntidadeExercicioService parametroEntidadeExercicioService;
    private final ParcelamentoService parcelamentoService;
    private final CalculoAcrescimoService calculoAcrescimoService;
    private final TarefaAssincronaService tarefaAssincronaService;
    /**
     * Sends the progress notifications for the asynchronous lot verification. It is used only by
     * sendNotificacao.
     */
    private final NotificacaoClient notificacaoClient;

    public ProcessaPagamentoLoteService(PagamentoLoteService pagamentoLoteService, BloquetoService bloquetoService,
                                        BaixaAutomaticaDetalheService baixaAutomaticaDetalheService,
                                        TipoMensagemService tipoMensagemService, MotivoDeducaoService motivoDeducaoService,
                                        PagamentoService pagamentoService,
                                        ProcessaPagamentoLoteSuperSimplesService processaPagamentoLoteSuperSimplesService,
                                        TransferenciaItbiService transferenciaItbiService,
                                        ProcessaPagamentoLoteSiafiService processaPagamentoLoteSiafiService,
                                        ParametroEntidadeExercicioService parametroEntidadeExercicioService,
                                        ParcelamentoService parcelamentoService,
                                        CalculoAcrescimoService calculoAcrescimoService,
                                        TarefaAssincronaService tarefaAssincronaService,
                                        NotificacaoClient notificacaoClient) {
        this.pagamentoLoteService = pagamentoLoteService;
        this.bloquetoService = bloquetoService;
        this.baixaAutomaticaDetalheService = baixaAutomaticaDetalheService;
        this.tipoMensagemService = tipoMensagemService;
        this.motivoDeducaoService = motivoDeducaoService;
        this.pagamentoService = pagamentoService;
        this.processaPagamentoLoteSuperSimplesService = processaPagamentoLoteSuperSimplesService;
        this.transferenciaItbiService = transferenciaItbiService;
        this.processaPagamentoLoteSiafiService = processaPagamentoLoteSiafiService;
        this.parametroEntidadeExercicioService = parametroEntidadeExercicioService;
        this.parcelamentoService = parcelamentoService;
        this.calculoAcrescimoService = calculoAcrescimoService;
        this.tarefaAssincronaService = tarefaAssincronaService;
        this.notificacaoClient = notificacaoClient;
    }

    /**
     * When called through the Spring proxy, this runs on another thread inside its own
     * transaction, so the caller returns before verification finishes. The task execution is
     * created first, so its id can appear in every notification and the outcome can be recorded
     * against it.
     */
    @Async
    @Transactional
    public void verificarLoteTarefa(PagamentoLoteId pagamentoLoteId, String userId) {
        LOG.debug("Criação da tarefa VERIFICACAO_PAGAMENTO_LOTE para o pagamento {}", pagamentoLoteId);
        TarefaAssincronaExecucao execucao = tarefaAssincronaService.createTarefaAssincronaVerificacaoPamanentoLote(pagamentoLoteId.toString());
        Long tarefa = execucao.getTarefaAssincrona().getId();
        // The number placed in this message is the asynchronous task id, not the lot number.
        // userId must be a valid UUID string. Otherwise sendNotificacao throws here, before
        // verification starts, and the task execution created above has already been made.
        sendNotificacao(String.format("Iniciando a verificação do Pagamento em Lote %s", tarefa), tarefa, userId);
        verificarLoteExecucao(pagamentoLoteId.getEntidade(), pagamentoLoteId.getExercicio(),
            pagamentoLoteId.getLote(), execucao, tarefa, userId);
    }

    /**
     * Ends the task execution in exactly one of two states. If verificarLote throws, the execution
     * is marked as failed with the exception message and an error notification is sent. The early
     * return keeps finalizarExecucao and the success notification from also running.
     */
    private void verificarLoteExecucao(Long entidade, Long exercicio, Long lote,
                                       TarefaAssincronaExecucao execucao, Long tarefa, String userId) {
        try {
            LOG.debug(String.format(
                "Iniciando verificação do lote pagamento [entidade:%s,exercicio:%s,lote:%s]",
                entidade,
                exercicio,
                lote
            ));
            // Failures on individual lines are caught inside verificarLote and stored on those
            // lines. Exceptions that reach this point mostly come from the lot-level steps: the
            // lot lookup, the lot situation check and the loading of the charge lists.
            verificarLote(entidade, exercicio, lote);
        } catch (Exception e) {
            LOG.debug("Ocorreu um erro na verificação do Pagamento em Lote da tarefa {}", tarefa);
            tarefaAssincronaService.marcarExecucaoComErro(execucao, e.getMessage());
            sendNotificacao(String.format("Ocorreu um erro na verificação do Pagamento em Lote da tarefa %s", tarefa), tarefa, userId);
            return;
        }
        LOG.debug("Finalizada com sucesso a verificação do Pagamento em Lote da tarefa {}", tarefa);
        tarefaAssincronaService.finalizarExecucao(execucao);
        sendNotificacao(String.format("Finalizada com sucesso a verificação do Pagamento em Lote da tarefa %s.", tarefa), tarefa, userId);
    }

    /**
     * Returns the saved state of every line that was verified, as DTOs. Lines whose situation does
     * not allow verification are neither changed nor returned, so a lot with no eligible lines
     * gives an empty list.
     */
    public List<BaixaAutomaticaDetalheDTO> verificarLote(Long entidade, Long exercicio, Long lote) {
        PagamentoLote pagamentoLote = pagamentoLoteService.findByPagamentoLote(entidade, exercicio, lote);
        // The lot's own situation check runs before any line is read or changed.
        pagamentoLote.verificaSituacaoLote();
        // The charge-calculation lists are built only once and shared by every line of the lot,
        // instead of being rebuilt for each line.
        ListasNecessariasCalculaAcrescimoDTO listasNecessariasCalculaAcrescimoDTO = calculoAcrescimoService.createNecessariasCalculaAcrescimo();
        return baixaAutomaticaDetalheService.findByPagamentoLote(pagamentoLote)
                .stream()
                .filter(baixaAutomaticaDetalhe -> baixaAutomaticaDetalhe.getSituacao().permiteVerificacao())
                .map(baixaAutomaticaDetalhe -> {
                    // Each line is saved on its own, inside its own try block. An exception on one
                    // line is recorded on that line, and the remaining lines are still processed.
                    try {
                        return baixaAutomaticaDetalheService.save(verificarLoteSequencia(baixaAutomaticaDetalhe, listasNecessariasCalculaAcrescimoDTO), null);
                    } catch (Exception e) {
                        LOG.error("Erro ao fazer a verificacao do lote sequencia de id {}", baixaAutomaticaDetalhe.getId(), e);
                        // An unexpected failure is stored as ERRO_NAO_IDENTIFICADO, with the
                        // exception text as the line's message. The line is then saved and
                        // returned like any other.
                        TipoMensagem tipoMensagem = tipoMensagemService.findTipoMensagem(TipoMensagemEnum.ERRO_NAO_IDENTIFICADO);
                        baixaAutomaticaDetalhe.setSituacao(tipoMensagem.getClassificacao());
                        baixaAutomaticaDetalhe.setTipoMensagem(tipoMensagem);
                        baixaAutomaticaDetalhe.setMensagem(e.getMessage());
                        return baixaAutomaticaDetalheService.save(baixaAutomaticaDetalhe, null);
                    }
                })
                .map(BaixaAutomaticaDetalheDTO::of)
                .collect(Collectors.toList());
    }

    /**
     * Finds the boleto that was paid by one line. For Super Simples lots, the key is read from the
     * raw detail text. For every other file type, the line's nosso número is used.
     */
    private Optional<Bloqueto> getBoleto(BaixaAutomaticaDetalhe baixaAutomaticaDetalhe) {
        if (TipoArquivoRetornoPagamento.SUPER_SIMPLES.equals(baixaAutomaticaDetalhe.getPagamentoLote().getTipoArquivo())) {
            // StringUtils.substring takes indexes 461 to 477, which is 17 characters. On a shorter
            // detail it returns whatever part of that range exists, possibly an empty string, and
            // on a null detail it returns null, instead of throwing.
            String sequencia = StringUtils.substring(baixaAutomaticaDetalhe.getDetalhe(), 461, 478);
            return baixaAutomaticaDetalheService.getBoletoPagoSuperSimples(sequencia);
        }
        return bloquetoService.findByNossoNumero(baixaAutomaticaDetalhe.getNossoNumero());
    }

    /**
     * Classifies one line by running a series of checks in a fixed order; the first match wins.
     * The order is: boleto without debits, zero amount, overpaid, underpaid, payment already
     * recorded, and finally validated or discount granted. The line is changed in place and
     * returned, but it is not saved; the callers save it.
     */
    private BaixaAutomaticaDetalhe verificarLoteSequencia(BaixaAutomaticaDetalhe baixaAutomaticaDetalhe,
                                                          ListasNecessariasCalculaAcrescimoDTO listasNecessariasCalculaAcrescimoDTO) {
        LOG.debug("Verificando lote sequencia {}", baixaAutomaticaDetalhe.getId());
        Optional<Bloqueto> bloqueto = getBoleto(baixaAutomaticaDetalhe);
        if (bloqueto.isPresent()) {
            baixaAutomaticaDetalhe.setBoleto(bloqueto.get());
            // Charges are calculated for the actual payment date before the total is read. As a
            // result, the line's valor holds the amount due including charges even when a later
            // check rejects the line.
            bloquetoService.calcularAcrescimos(baixaAutomaticaDetalhe.getBoleto(), baixaAutomaticaDetalhe.getDataPagamento(), Optional.ofNullable(listasNecessariasCalculaAcrescimoDTO));

            BigDecimal valorTotalComAcrescimos = baixaAutomaticaDetalhe.getBoleto()
                    .calculaValorBoletoComAcrescimos();

            baixaAutomaticaDetalhe.setValor(valorTotalComAcrescimos);

            // A boleto without debits is rejected before any amount comparison, even if it has a
            // non-zero total.
            if (bloqueto.get().getDebitos().isEmpty()) {
                TipoMensagem tipoMensagem = tipoMensagemService.findTipoMensagem(TipoMensagemEnum.BOLETO_SEM_DEBITOS);
                baixaAutomaticaDetalhe.setSituacao(tipoMensagem.getClassificacao());
                baixaAutomaticaDetalhe.setTipoMensagem(tipoMensagem);
                baixaAutomaticaDetalhe.setMensagem(TipoMensagemEnum.BOLETO_SEM_DEBITOS.getDescricao());
                return baixaAutomaticaDetalhe;
            }

            // compareTo is used so that a zero with any scale (0, 0.00) counts as zero. equals
            // would treat these as different values.
            if (BigDecimal.ZERO.compareTo(valorTotalComAcrescimos) == 0) {
                TipoMensagem tipoMensagem = tipoMensagemService.findTipoMensagem(TipoMensagemEnum.BOLETO_ZERADO);
                baixaAutomaticaDetalhe.setSituacao(tipoMensagem.getClassificacao());
                baixaAutomaticaDetalhe.setTipoMensagem(tipoMensagem);
                baixaAutomaticaDetalhe.setMensagem(TipoMensagemEnum.BOLETO_ZERADO.getDescricao());
                return baixaAutomaticaDetalhe;
            }

            // Positive means overpaid and negative means underpaid. For example, 105.00 paid
            // against 100.00 due gives 5.00, which is overpaid. 98.00 paid gives -2.00.
            BigDecimal diferencaValorPago = baixaAutomaticaDetalhe.getValorPago().subtract(valorTotalComAcrescimos);

            // An overpaid line stops here, no matter what discount or authorization flags it has.
            // The excess amount is kept on the line.
            if (diferencaValorPago.compareTo(BigDecimal.ZERO) > 0) {
                TipoMensagem tipoMensagem = tipoMensagemService.findTipoMensagem(TipoMensagemEnum.BOLETO_VALIDADO_PAGO_A_MAIOR);
                baixaAutomaticaDetalhe.setSituacao(tipoMensagem.getClassificacao());
                baixaAutomaticaDetalhe.setTipoMensagem(tipoMensagem);
                baixaAutomaticaDetalhe.setMensagemPagoAMaior(diferencaValorPago);
                return baixaAutomaticaDetalhe;
            }

            // Either a discount already granted or an underpayment already authorized lets an
            // underpaid line go through without a new underpayment check. These flags also choose
            // DESCONTO_CONCEDIDO instead of BOLETO_VALIDADO below.
            boolean descontoJaTratado = baixaAutomaticaDetalhe.getDescontoConcedido() || baixaAutomaticaDetalhe.getAutorizadoPagoAMenor();

            if (diferencaValorPago.compareTo(BigDecimal.ZERO) < 0 && !descontoJaTratado) {
                // Both conditions are required for an automatic discount: the shortfall must be
                // within the agreement's limit, and a default deduction reason must be configured.
                // If either is missing, the line is marked as underpaid and waits for manual
                // action.
                boolean permiteDescontoAutomatico = verificaDescontoDentroDoPermitido(baixaAutomaticaDetalhe, diferencaValorPago);
                Optional<MotivoDeducao> motivoDeducaoPadrao = getMotivoDeducaoPagoMenor();
                if (permiteDescontoAutomatico && motivoDeducaoPadrao.isPresent()) {
                    return setValoresDesconto(baixaAutomaticaDetalhe, motivoDeducaoPadrao.get(), TipoMensagemEnum.DESCONTO_CONCEDIDO_AUTOMATICO);
                } else {
                    TipoMensagem tipoMensagem = tipoMensagemService.findTipoMensagem(TipoMensagemEnum.BOLETO_PAGO_A_MENOR);
                    baixaAutomaticaDetalhe.setSituacao(tipoMensagem.getClassificacao());
                    baixaAutomaticaDetalhe.setTipoMensagem(tipoMensagem);
                    // The shortfall is stored as a positive value. For example, -2.00 is recorded
                    // as 2.00.
                    baixaAutomaticaDetalhe.setMensagemPagoAMenor(diferencaValorPago.abs());
                    return baixaAutomaticaDetalhe;
                }
            }

            // This point is reached only when the amount matches exactly, or when an underpayment
            // was already handled. A non-reversed payment that already exists for this boleto
            // marks the line as a duplicate, and this takes priority over validation.
            if (pagamentoService.existePagamentoNaoEstornadoByIdBoleto(bloqueto.get().getId())) {
                TipoMensagem tipoMensagem = tipoMensagemService.findTipoMensagem(TipoMensagemEnum.BOLETO_PAGO_DUPLICIDADE);
                baixaAutomaticaDetalhe.setSituacao(tipoMensagem.getClassificacao());
                baixaAutomaticaDetalhe.setTipoMensagem(tipoMensagem);
                baixaAutomaticaDetalhe.setMensagem(TipoMensagemEnum.BOLETO_PAGO_DUPLICIDADE.getDescricao());
                return baixaAutomaticaDetalhe;
            }

            // This block and the next one exclude each other. Only lines with no discount or
            // authorization end as BOLETO_VALIDADO.
            if (!descontoJaTratado) {
                TipoMensagem tipoMensagem = tipoMensagemService.findTipoMensagem(TipoMensagemEnum.BOLETO_VALIDADO);
                baixaAutomaticaDetalhe.setSituacao(tipoMensagem.getClassificacao());
                baixaAutomaticaDetalhe.setTipoMensagem(tipoMensagem);
                baixaAutomaticaDetalhe.setMensagem(TipoMensagemEnum.BOLETO_VALIDADO.getDescricao());
            }

            if (descontoJaTratado) {
                TipoMensagem tipoMensagem = tipoMensagemService.findTipoMensagem(TipoMensagemEnum.DESCONTO_CONCEDIDO);
                baixaAutomaticaDetalhe.setSituacao(tipoMensagem.getClassificacao());
                baixaAutomaticaDetalhe.setTipoMensagem(tipoMensagem);
                baixaAutomaticaDetalhe.setMensagem(TipoMensagemEnum.DESCONTO_CONCEDIDO.getDescricao());
            }

        } else {
            // When no boleto is found, Super Simples and SIAFI lots are passed to their own
            // services, and the result of those services is returned as is. Lines from any other
            // file type are marked as unidentified.
            if (TipoArquivoRetornoPagamento.SUPER_SIMPLES.equals(baixaAutomaticaDetalhe.getPagamentoLote().getTipoArquivo())) {
                return processaPagamentoLoteSuperSimplesService.verificarLoteSequenciaSuperSimples(baixaAutomaticaDetalhe);
            } else if(TipoArquivoRetornoPagamento.SIAFI.equals(baixaAutomaticaDetalhe.getPagamentoLote().getTipoArquivo())) {
                return processaPagamentoLoteSiafiService.verificarLoteSequencia(baixaAutomaticaDetalhe);
            } else {
                TipoMensagem tipoMensagem = tipoMensagemService.findTipoMensagem(TipoMensagemEnum.BOLETO_NAO_IDENTIFICADO);
                baixaAutomaticaDetalhe.setSituacao(tipoMensagem.getClassificacao());
                baixaAutomaticaDetalhe.setTipoMensagem(tipoMensagem);
                baixaAutomaticaDetalhe.setMensagem(TipoMensagemEnum.BOLETO_NAO_IDENTIFICADO.getDescricao());
            }
        }
        return baixaAutomaticaDetalhe;
    }

    /**
     * Reads the lot-independent MOTIVO_DEDUCAO_PAGO_MENOR parameter of the tax module and loads
     * the deduction reason it names. For example, a value of "12" loads reason 12. A missing
     * parameter, a blank value or an unknown id gives an empty result, because mapping to null
     * empties the Optional. A non-numeric value makes Long.valueOf throw.
     */
    private Optional<MotivoDeducao> getMotivoDeducaoPagoMenor() {
        return parametroEntidadeExercicioService.findByModuloAndParametro(ModuloEnum.MODULO_TRIBUTARIO, ParametroEntidadeExercicioEnum.MOTIVO_DEDUCAO_PAGO_MENOR)
                .map(ParametroEntidadeExercicio::getValor)
                .map(s -> StringUtils.isBlank(s) ? null : Long.valueOf(s))
                .flatMap(motivoDeducaoService::findById);
    }

    /**
     * The limit is inclusive, and it comes from the agreement of the boleto's model. For example,
     * with a maximum of 5.00, a shortfall of 2.00 or of exactly 5.00 is allowed, but 5.01 is not.
     */
    private boolean verificaDescontoDentroDoPermitido(BaixaAutomaticaDetalhe baixaAutomaticaDetalhe, BigDecimal diferencaValorPago) {
        BigDecimal diferencaMaximaPermitida = baixaAutomaticaDetalhe.getBoleto().getModeloBloqueto().getConvenio().getMaximaDiferencaValor();
        return diferencaValorPago.abs().compareTo(diferencaMaximaPermitida) <= 0;
    }

    /**
     * Authorizes an underpayment on one line. Only lines whose current TipoMensagem allows it can
     * be authorized. The user and date of the authorization are recorded, the line is saved, and
     * verification is run again on it.
     */
    public BaixaAutomaticaDetalheDTO autorizarPagamentoAMenor(BaixaAutomaticaDetalheId autorizaPagamentoAMenorDTO) {
        BaixaAutomaticaDetalhe baixaAutomaticaDetalhe = findBaixaAutomaticaDetalhe(autorizaPagamentoAMenorDTO.getEntidade(),
                autorizaPagamentoAMenorDTO.getExercicio(), autorizaPagamentoAMenorDTO.getLote(),
                autorizaPagamentoAMenorDTO.getSequenciaArquivo());

        // The lot situation is checked before the line's own permission, the same way it is in
        // every manual action in this class.
        baixaAutomaticaDetalhe.getPagamentoLote().verificaSituacaoLote();

        if(!baixaAutomaticaDetalhe.getTipoMensagem().getPermitePagoAMenor()) {
            throw new EloValidationException(String.format("Sequência %d com situação %d-%s não permite pagamento a menor",
                    baixaAutomaticaDetalhe.getId().getSequenciaArquivo(),
                    baixaAutomaticaDetalhe.getTipoMensagem().getId(),
                    baixaAutomaticaDetalhe.getTipoMensagem().getDescricao()));
        }

        TipoMensagem tipoMensagem = tipoMensagemService.findTipoMensagem(TipoMensagemEnum.AUTORIZADO_PAGO_A_MENOR);
        baixaAutomaticaDetalhe.setAutorizadoPagoAMenor(Boolean.TRUE);
        // The same user is recorded as the one who authorized the underpayment and as the last one
        // to change the line.
        String userAise = SecurityUtils.getUserAise();
        baixaAutomaticaDetalhe.setUsuarioAutorizacaoPagoAMenor(userAise);
        baixaAutomaticaDetalhe.setDataAutorizacaoPagoAMenor(LocalDate.now());
        baixaAutomaticaDetalhe.setTipoMensagem(tipoMensagem);
        baixaAutomaticaDetalhe.setSituacao(tipoMensagem.getClassificacao());
        baixaAutomaticaDetalhe.setMensagem(TipoMensagemEnum.AUTORIZADO_PAGO_A_MENOR.getDescricao());
        baixaAutomaticaDetalhe.setDataAlteracao(LocalDate.now());
        baixaAutomaticaDetalhe.setUsuarioAlteracao(userAise);
        baixaAutomaticaDetalhe.setAlterado(Boolean.TRUE);

        baixaAutomaticaDetalheService.save(baixaAutomaticaDetalhe, null);
        // Re-verification starts from the saved authorization. Because autorizadoPagoAMenor is now
        // true, the line usually ends as DESCONTO_CONCEDIDO, unless an earlier check matches
        // first, such as no debits, zero amount, overpaid or duplicate. Its result replaces the
        // AUTORIZADO_PAGO_A_MENOR message.
        return verificar(baixaAutomaticaDetalhe.getId());
    }

    private BaixaAutomaticaDetalhe findBaixaAutomaticaDetalhe(Long entidade, Long exercicio, Long lote, Long sequencia) {
        BaixaAutomaticaDetalheId id = BaixaAutomaticaDetalheId.of(entidade, exercicio, lote, sequencia);
        return findBaixaAutomaticaDetalhe(id);
    }

    /**
     * Replaces the nosso número of a line and then verifies the line again. The previous number is
     * kept in nossoNumeroAntigo, so the change can be traced.
     */
    public BaixaAutomaticaDetalheDTO atualizarNossoNumero(AtualizaNossoNumeroDTO atualizaNossoNumero) {
        BaixaAutomaticaDetalhe baixaAutomaticaDetalhe = findBaixaAutomaticaDetalhe(atualizaNossoNumero.getEntidade(),
                atualizaNossoNumero.getExercicio(), atualizaNossoNumero.getLote(), atualizaNossoNumero.getSequencia());

        baixaAutomaticaDetalhe.getPagamentoLote().verificaSituacaoLote();

        if (!baixaAutomaticaDetalhe.getTipoMensagem().getPermiteCorrecaoNossoNumero()) {
            throw new EloValidationException(String.format("Sequência %d com situação %d-%s não permite atualização do nosso número",
                    baixaAutomaticaDetalhe.getId().getSequenciaArquivo(),
                    baixaAutomaticaDetalhe.getTipoMensagem().getId(),
                    baixaAutomaticaDetalhe.getTipoMensagem().getDescricao()));
        }

        // For Super Simples lots, the number is accepted as typed, because getBoleto does not use
        // it for those lots. For any other lot, an existing boleto must match, and that boleto's
        // own nosso número is stored. If none matches, an EloValidationException is thrown before
        // anything changes.
        String novoNossoNumero = TipoArquivoRetornoPagamento.SUPER_SIMPLES.equals(baixaAutomaticaDetalhe.getPagamentoLote().getTipoArquivo())
                ? atualizaNossoNumero.getNossoNumero() :
                bloquetoService.findByNossoNumero(atualizaNossoNumero.getNossoNumero())
                .map(Bloqueto::getNossoNumero)
                .orElseThrow(() -> new EloValidationException(String.format("Boleto não encontrado para o Nosso Número %s",
                        atualizaNossoNumero.getNossoNumero())));

        baixaAutomaticaDetalhe.setNossoNumeroAntigo(baixaAutomaticaDetalhe.getNossoNumero());
        baixaAutomaticaDetalhe.setNossoNumero(novoNossoNumero);
        baixaAutomaticaDetalhe.setDataAlteracao(LocalDate.now());
        baixaAutomaticaDetalhe.setUsuarioAlteracao(SecurityUtils.getUserAise());
        baixaAutomaticaDetalhe.setAlterado(Boolean.TRUE);
        baixaAutomaticaDetalheService.save(baixaAutomaticaDetalhe, null);
        return verificar(baixaAutomaticaDetalhe.getId());
    }

    /**
     * A missing line is reported as a validation error that names its file sequence, instead of as
     * an empty result.
     */
    private BaixaAutomaticaDetalhe findBaixaAutomaticaDetalhe(BaixaAutomaticaDetalheId id) {
        return baixaAutomaticaDetalheService.findById(id)
                .orElseThrow(() -> new EloValidationException(String.format("Registro não encontrado para sequência %d", id.getSequenciaArquivo())));
    }

    /**
     * Grants a discount on one line, using the deduction reason chosen by the user. Unlike the
     * other manual actions, the line is saved without running verification again, so its final
     * state is DESCONTO_CONCEDIDO.
     */
    public BaixaAutomaticaDetalheDTO concederDesconto(AtualizaMotivoDeducaoDTO atualizaMotivoDeducaoDTO) {
        BaixaAutomaticaDetalhe baixaAutomaticaDetalhe = findBaixaAutomaticaDetalhe(atualizaMotivoDeducaoDTO.getEntidade(),
                atualizaMotivoDeducaoDTO.getExercicio(), atualizaMotivoDeducaoDTO.getLote(),
                atualizaMotivoDeducaoDTO.getSequencia());

        baixaAutomaticaDetalhe.getPagamentoLote().verificaSituacaoLote();

        if(!baixaAutomaticaDetalhe.getTipoMensagem().getPermiteConcederDesconto()) {
            throw new EloValidationException(String.format("Sequência %d com situação %d-%s não permite conceder desconto",
                    baixaAutomaticaDetalhe.getId().getSequenciaArquivo(),
                    baixaAutomaticaDetalhe.getTipoMensagem().getId(),
                    baixaAutomaticaDetalhe.getTipoMensagem().getDescricao()));
        }

        // An unknown deduction reason throws before the line is changed, so nothing is saved.
        MotivoDeducao motivoDeducao = motivoDeducaoService.findById(atualizaMotivoDeducaoDTO.getMotivoDeducao())
                .orElseThrow(() -> new EloValidationException(String.format("Motivo Dedução não encontrado %d",
                        atualizaMotivoDeducaoDTO.getMotivoDeducao())));

        setValoresDesconto(baixaAutomaticaDetalhe, motivoDeducao, TipoMensagemEnum.DESCONTO_CONCEDIDO);
        return BaixaAutomaticaDetalheDTO.of(baixaAutomaticaDetalheService.save(baixaAutomaticaDetalhe, null));
    }

    /**
     * Shared by the manual discount and by the automatic discount in verificarLoteSequencia. It
     * marks the line as discounted with the given message type, sets the change date and discount
     * date to today, and takes the user from SecurityUtils. The line is returned unsaved, so the
     * caller can either save it or return it as its verification result.
     */
    private BaixaAutomaticaDetalhe setValoresDesconto(BaixaAutomaticaDetalhe baixaAutomaticaDetalhe,
                                                      MotivoDeducao motivoDeducao, TipoMensagemEnum tipoMensagemEnum) {
        TipoMensagem tipoMensagem = tipoMensagemService.findTipoMensagem(tipoMensagemEnum);
        baixaAutomaticaDetalhe.setTipoMensagem(tipoMensagem);
        baixaAutomaticaDetalhe.setSituacao(tipoMensagem.getClassificacao());
        baixaAutomaticaDetalhe.setMensagem(tipoMensagemEnum.getDescricao());
        baixaAutomaticaDetalhe.setMotivoDeducao(motivoDeducao);
        baixaAutomaticaDetalhe.setDataAlteracao(LocalDate.now());
        baixaAutomaticaDetalhe.setDataDesconto(LocalDate.now());
        baixaAutomaticaDetalhe.setAlterado(Boolean.TRUE);
        baixaAutomaticaDetalhe.setDescontoConcedido(Boolean.TRUE);
        String userAise = SecurityUtils.getUserAise();
        baixaAutomaticaDetalhe.setUsuarioDesconto(userAise);
        baixaAutomaticaDetalhe.setUsuarioAlteracao(userAise);
        return baixaAutomaticaDetalhe;
    }

    /**
     * Verifies one line again on demand. A failing lot situation check is thrown to the caller. A
     * rejection by the line's own check, or any other error inside the try block, is instead saved
     * on the line as ERRO_NAO_IDENTIFICADO.
     */
    public BaixaAutomaticaDetalheDTO verificar(BaixaAutomaticaDetalheId id) {
        BaixaAutomaticaDetalhe baixaAutomaticaDetalhe = findBaixaAutomaticaDetalhe(id);
        baixaAutomaticaDetalhe.getPagamentoLote().verificaSituacaoLote();

        try {
            baixaAutomaticaDetalhe.verificaSituacaoSequenciaVerificacao();
            // Fresh charge lists are built for this single line, since there is no lot-wide set to
            // reuse here.
            verificarLoteSequencia(baixaAutomaticaDetalhe, calculoAcrescimoService.createNecessariasCalculaAcrescimo());
            return BaixaAutomaticaDetalheDTO.of(baixaAutomaticaDetalheService.save(baixaAutomaticaDetalhe, null));
        } catch (Exception e) {
            LOG.error("Erro ao fazer a verificação da baixa com id {}", id, e);
            TipoMensagem tipoMensagem = tipoMensagemService.findTipoMensagem(TipoMensagemEnum.ERRO_NAO_IDENTIFICADO);
            baixaAutomaticaDetalhe.setSituacao(tipoMensagem.getClassificacao());
            baixaAutomaticaDetalhe.setTipoMensagem(tipoMensagem);
            baixaAutomaticaDetalhe.setMensagem(e.getMessage());
            return BaixaAutomaticaDetalheDTO.of(baixaAutomaticaDetalheService.save(baixaAutomaticaDetalhe, null));
        }
    }

    /**
     * Generates the payment for one line, then passes that payment, in this order, to the ITBI
     * transfer check, to the settlement of an installment contract, and to the constitution of its
     * debits. If any step throws, the line is read again by id and saved as ERRO_NAO_IDENTIFICADO,
     * and this method does not throw.
     */
    public BaixaAutomaticaDetalhe geraPagamento(BaixaAutomaticaDetalheId id) {
        try {
            BaixaAutomaticaDetalhe baixaAutomaticaDetalhe = pagamentoService.geraPagamentoBaixaAutomatica(id);
            transferenciaItbiService.validaTransferenciaItbi(baixaAutomaticaDetalhe.getPagamento());
            parcelamentoService.quitarContratoParcelamento(baixaAutomaticaDetalhe.getPagamento());
            pagamentoService.constituirDebitosDoPagamento(baixaAutomaticaDetalhe.getPagamento());
            return baixaAutomaticaDetalhe;
        } catch (Exception e) {
            LOG.error("Erro ao gerar o pagamento da sequencia de id {}", id, e);
            // The line is read again because the exception may come before any line was returned.
            // If the line is not found here, the EloValidationException from
            // findBaixaAutomaticaDetalhe propagates.
            BaixaAutomaticaDetalhe baixaAutomaticaDetalhe = findBaixaAutomaticaDetalhe(id);
            TipoMensagem tipoMensagem = tipoMensagemService.findTipoMensagem(TipoMensagemEnum.ERRO_NAO_IDENTIFICADO);
            baixaAutomaticaDetalhe.setSituacao(tipoMensagem.getClassificacao());
            baixaAutomaticaDetalhe.setTipoMensagem(tipoMensagem);
            baixaAutomaticaDetalhe.setMensagem(e.getMessage());
            return baixaAutomaticaDetalheService.save(baixaAutomaticaDetalhe, null);
        }
    }

    /**
     * Settles one line. Lot-level checks (situation and return file type) run first, then the
     * line's own check for settlement, then payment generation. The lot closes only after that.
     */
    public BaixaAutomaticaDetalheDTO baixarSequencia(BaixaAutomaticaDetalheId id) {
        PagamentoLote pagamentoLote = pagamentoLoteService.findByPagamentoLote(id.getEntidade(), id.getExercicio(), id.getLote());
        pagamentoLote.verificaSituacaoLote();
        pagamentoLote.verificaTipoDeArquivoRetorno();
        BaixaAutomaticaDetalhe baixaAutomaticaDetalhe = findBaixaAutomaticaDetalhe(id);
        baixaAutomaticaDetalhe.verificaSituacaoSequenciaBaixa();
        // geraPagamento never throws for a failed step; it records the error instead. So this DTO
        // may describe an errored line, and the lot-closing check below still runs.
        BaixaAutomaticaDetalheDTO baixaAutomaticaDetalheDTO = BaixaAutomaticaDetalheDTO.of(geraPagamento(id));
        fechaLoteSeTodasSequenciasBaixadas(pagamentoLote);
        return baixaAutomaticaDetalheDTO;
    }

    /**
     * Closes the lot only when every one of its sequences is settled. Otherwise the lot is left
     * untouched and not saved.
     */
    public void fechaLoteSeTodasSequenciasBaixadas(PagamentoLote pagamentoLote) {
        if (baixaAutomaticaDetalheService.todasSequenciasBaixadas(pagamentoLote.getId())) {
            pagamentoLote.setSituacao(SituacaoPagamentoLote.FECHADO);
            pagamentoLoteService.save(pagamentoLote, null);
        }
    }

    /**
     * Every notification from this class is tagged as a lot-verification task and carries the task
     * id, so the receiving side can link it to the task. The tenant is read when the notification
     * is sent.
     */
    private void sendNotificacao(String title, Long tarefa, String userId) {
        Notificacao notificacao = Notificacao.builder().title(title).time(new Date())
            .tenantId(TenantUtils.getIdentificadorTenant())
            .destinoNotificacao(DestinoNotificacao.TRIBUTOS)
            .metadata("tipoTarefaAssincrona", TipoTarefaAssincrona.VERIFICACAO_PAGAMENTO_LOTE)
            .metadata("tarefa", tarefa).build();

        // UUID.fromString throws IllegalArgumentException if userId is not in UUID form.
        notificacaoClient.send(notificacao, UUID.fromString(userId));
    }
}
