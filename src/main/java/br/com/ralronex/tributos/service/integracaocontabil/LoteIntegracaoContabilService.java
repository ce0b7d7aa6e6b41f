/*
 * Builds financial accounting integration lots from payment data and keeps their status in step
 * with accounting. geraLoteIntegracaoPagamento makes one lot per payment lot. The payment
 * reversal, reactivation and credit reversal entry points group their rows by one id and hand them
 * to createLoteIntegracaoContabil, which makes one lot per group. In both paths
 * generateItemIntegracao splits each source row into up to four items, items with neither a
 * nonzero tax value nor a nonzero deduction value are dropped, and the lot is reset to
 * AGUARDANDO_CONTABILIZACAO with its items replaced before saving. updateStatus stores a new
 * status and, on a reversal by accounting, reverts the daily movement for the lot date.
 */
package br.com.ralronex.tributos.service.integracaocontabil;

import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.ContaBancaria;
import br.com.ralronex.tributos.domain.TipoOperacaoTce;
import br.com.ralronex.tributos.domain.integracaocontabil.LoteIntegracaoContabil;
import br.com.ralronex.tributos.domain.integracaocontabil.LoteItemIntegracaoContabil;
import br.com.ralronex.tributos.domain.movimentacaodiaria.SituacaoMovimentacaoDiaria;
import br.com.ralronex.tributos.domain.pagamento.PagamentoLote;
import br.com.ralronex.tributos.dto.ClassificacaoTributo;
import br.com.ralronex.tributos.dto.integracaocontabil.LoteItemPagamentoIntegracaoContabilDTO;
import br.com.ralronex.tributos.dto.integracaocontabil.SituacaoIntegracaoContabil;
import br.com.ralronex.tributos.dto.integracaocontabil.TipoMovimento;
import br.com.ralronex.tributos.outboxdataintegration.consumer.CTBIntegracaoContabilConsumer;
import br.com.ralronex.tributos.repository.integracaocontabil.LoteIntegracaoContabilRepository;
import br.com.ralronex.tributos.service.ContaBancariaService;
import br.com.ralronex.tributos.service.ContextService;
import br.com.ralronex.tributos.service.MovimentacaoDiariaService;
import br.com.ralronex.tributos.util.DateUtils;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class LoteIntegracaoContabilService extends CrudService<LoteIntegracaoContabil, Long> {

    /**
     * Logs go under the CTBIntegracaoContabilConsumer logger name, not this class's name.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(CTBIntegracaoContabilConsumer.class);

    private final LoteIntegracaoContabilRepository loteIntegracaoContabilRepository;
    /**
     * Supplies the source rows for every kind of lot built here.
     */
    private final LoteItemIntegracaoContabilService loteItemIntegracaoContabilService;
    private final ContaBancariaService contaBancariaService;
    /**
     * Provides the main entity and current exercise for lots built by
     * createLoteIntegracaoContabil.
     */
    private final ContextService contextService;
    private final MovimentacaoDiariaService movimentacaoDiariaService;

    public LoteIntegracaoContabilService(LoteIntegracaoContabilRepository loteIntegracaoContabilRepository,
                                         LoteItemIntegracaoContabilService loteItemIntegracaoContabilService,
                                         ContaBancariaService contaBancariaService,
                                         ContextService contextService,
                                         MovimentacaoDiariaService movimentacaoDiariaService) {
        this.loteIntegracaoContabilRepository = loteIntegracaoContabilRepository;
        this.loteItemIntegracaoContabilService = loteItemIntegracaoContabilService;
        this.contaBancariaService = contaBancariaService;
        this.contextService = contextService;
        this.movimentacaoDiariaService = movimentacaoDiariaService;
    }

    /**
     * Entity, exercise and lot number all come from the payment lot's composite id. The lookup
     * only finds a lot for that key that was already reversed by accounting, and that lot is
     * reused. When none is found, a new lot is built regardless of any other lots for the same
     * key.
     */
    public LoteIntegracaoContabil geraLoteIntegracaoPagamento(PagamentoLote pagamentoLote) {
        LoteIntegracaoContabil loteIntegracaoContabilFound = loteIntegracaoContabilRepository.findByEntidadeAndExercicioAndPagamentoLoteIdLoteAndSituacaoIntegracaoContabil(pagamentoLote.getId().getEntidade(), pagamentoLote.getId().getExercicio(), pagamentoLote.getId().getLote(), SituacaoIntegracaoContabil.ESTORNADO_CONTABILIDADE);
        LoteIntegracaoContabil loteIntegracaoContabil = Objects.isNull(loteIntegracaoContabilFound)
                ? new LoteIntegracaoContabil()
                : loteIntegracaoContabilFound;

        // Only a new lot gets its identifying fields, date, type PAGAMENTO, the payment lot link
        // and the payment lot's bank account; a reused lot keeps the values it already has.
        if (Objects.isNull(loteIntegracaoContabilFound)) {
            loteIntegracaoContabil.setEntidade(pagamentoLote.getId().getEntidade());
            loteIntegracaoContabil.setExercicio(pagamentoLote.getId().getExercicio());
            loteIntegracaoContabil.setDataLote(pagamentoLote.getDataMovimento());
            loteIntegracaoContabil.setTipoLote(TipoMovimento.PAGAMENTO);
            loteIntegracaoContabil.setLote(pagamentoLote.getId().getLote());
            loteIntegracaoContabil.setPagamentoLote(pagamentoLote);
            loteIntegracaoContabil.setContaBancaria(pagamentoLote.getContaBancaria());
        }
        // The items collection is cleared and refilled in place, so a reused lot loses all its
        // former items before the new ones are added.
        loteIntegracaoContabil.setSituacaoIntegracaoContabil(SituacaoIntegracaoContabil.AGUARDANDO_CONTABILIZACAO);
        loteIntegracaoContabil.getLoteItens().clear();

        // Each payment row is expanded into per-component items. An item is kept when its tax
        // value or its deduction value is non-null and nonzero: tax 0 with deduction 5 is kept,
        // while both zero or null is dropped.
        List<LoteItemIntegracaoContabil> itens = loteItemIntegracaoContabilService
                .findItensLotePagamento(pagamentoLote.getId().getEntidade(),
                        pagamentoLote.getId().getExercicio(),
                        pagamentoLote.getId().getLote())
                    .stream()
                .map(this::generateItemIntegracao)
                .flatMap(Collection::stream)
                .filter(item -> (Objects.nonNull(item.getValorTributo()) && BigDecimal.ZERO.compareTo(item.getValorTributo()) != 0)
                        || (Objects.nonNull(item.getValorDeducao()) && BigDecimal.ZERO.compareTo(item.getValorDeducao()) != 0))
                .collect(Collectors.toList());

        loteIntegracaoContabil.getLoteItens().addAll(itens);

        return loteIntegracaoContabilRepository.save(loteIntegracaoContabil);
    }

    /**
     * Rows of the given date are grouped by getIdContaContabil; that key is later passed to
     * contaBancariaService.findOne as a bank account id, and each group becomes one lot.
     */
    public List<LoteIntegracaoContabil> geraIntegracaoEstornoPagamento(LocalDate dataEstorno) {
        Map<Long, List<LoteItemPagamentoIntegracaoContabilDTO>> lotesPorContaBancaria = loteItemIntegracaoContabilService.findItensEstornoPagamento(dataEstorno)
                            .stream()
                            .collect(Collectors.groupingBy(LoteItemPagamentoIntegracaoContabilDTO::getIdContaContabil));
        return createLoteIntegracaoContabil(dataEstorno, lotesPorContaBancaria, TipoMovimento.ESTORNO_PAGAMENTO);
    }

    /**
     * Same grouping and lot building as the payment reversal, for reactivation rows of the date
     * and with type REABILITACAO_PAGAMENTO.
     */
    public List<LoteIntegracaoContabil> geraIntegracaoReabilitacaoPagamento(LocalDate dataReabilitacao) {
        Map<Long, List<LoteItemPagamentoIntegracaoContabilDTO>> lotesPorContaBancaria = loteItemIntegracaoContabilService.findItensReabilitacaoPagamento(dataReabilitacao)
                .stream()
                .collect(Collectors.groupingBy(LoteItemPagamentoIntegracaoContabilDTO::getIdContaContabil));
        return createLoteIntegracaoContabil(dataReabilitacao, lotesPorContaBancaria, TipoMovimento.REABILITACAO_PAGAMENTO);
    }

    /**
     * Same flow again for credit reversal rows, typed ESTORNO_CREDITO.
     */
    public List<LoteIntegracaoContabil> geraIntegracaoEstornoCredito(LocalDate dataEstorno) {
        Map<Long, List<LoteItemPagamentoIntegracaoContabilDTO>> lotesPorContaBancaria = loteItemIntegracaoContabilService.findItensEstornoCredito(dataEstorno)
                .stream()
                .collect(Collectors.groupingBy(LoteItemPagamentoIntegracaoContabilDTO::getIdContaContabil));
        return createLoteIntegracaoContabil(dataEstorno, lotesPorContaBancaria, TipoMovimento.ESTORNO_CREDITO);
    }

    /**
     * Entity and exercise come from the current context, not from the rows, and are read once for
     * all groups. An empty map yields an empty list, and the result holds only the lots saved in
     * this call.
     */
    private List<LoteIntegracaoContabil> createLoteIntegracaoContabil(LocalDate data, Map<Long, List<LoteItemPagamentoIntegracaoContabilDTO>> lotesPorContabancaria, TipoMovimento tipoLote) {
        List<LoteIntegracaoContabil> lotesIntegracao = new ArrayList<>();
        Long entidade = contextService.getEntidadePrincipal();
        Long exercicio = contextService.getExercicioAtual();

        lotesPorContabancaria.forEach((idContaBancaria, itens) -> {

            // The lookup key is entity, exercise, account id, lot type and date, so lots of
            // different movement types for the same date and account are found separately.
            LoteIntegracaoContabil loteIntegracaoContabilFound = loteIntegracaoContabilRepository
                    .findLoteIntegracaoFinanceira(entidade, exercicio, idContaBancaria, tipoLote, data);

            // Só regera lotes inexistentes ou estornados pela contabilidade
            if (Objects.nonNull(loteIntegracaoContabilFound) && !SituacaoIntegracaoContabil.ESTORNADO_CONTABILIDADE.equals(loteIntegracaoContabilFound.getSituacaoIntegracaoContabil())) {
                // Returning from the lambda only skips this group; the remaining groups are still
                // processed, and the skipped lot is not added to the result.
                return;
            }

            LoteIntegracaoContabil loteIntegracaoContabil = Objects.isNull(loteIntegracaoContabilFound)
                    ? new LoteIntegracaoContabil() : loteIntegracaoContabilFound;

            // A new lot gets the context entity and exercise, the type, the date, and the bank
            // account loaded by the group key; a reused reversed lot keeps its own values.
            if (Objects.isNull(loteIntegracaoContabilFound)) {
                loteIntegracaoContabil.setEntidade(entidade);
                loteIntegracaoContabil.setExercicio(exercicio);
                loteIntegracaoContabil.setTipoLote(tipoLote);
                loteIntegracaoContabil.setDataLote(data);
                loteIntegracaoContabil.setContaBancaria(contaBancariaService.findOne(idContaBancaria));
            }
            loteIntegracaoContabil.setSituacaoIntegracaoContabil(SituacaoIntegracaoContabil.AGUARDANDO_CONTABILIZACAO);
            // Clearing in place before adding drops every former item of a reused lot.
            loteIntegracaoContabil.getLoteItens().clear();

            List<LoteItemIntegracaoContabil> novosItens = itens.stream()
                    .map(this::generateItemIntegracao)
                    .flatMap(Collection::stream)
                    .filter(item -> (Objects.nonNull(item.getValorTributo()) && BigDecimal.ZERO.compareTo(item.getValorTributo()) != 0)
                            || (Objects.nonNull(item.getValorDeducao()) && BigDecimal.ZERO.compareTo(item.getValorDeducao()) != 0))
                    .collect(Collectors.toList());

            loteIntegracaoContabil.getLoteItens().addAll(novosItens);
            // Each lot is saved as soon as it is built, one repository call per group.
            lotesIntegracao.add(loteIntegracaoContabilRepository.save(loteIntegracaoContabil));
        });

        return lotesIntegracao;
    }

    /**
     * Splits one source row into up to four items: principal under the row's own classification,
     * then interest, fine and correction under their fixed classifications. Each item is paired
     * with its matching discount and the shared deduction operation type. A component is added
     * only when strictly positive, so principal 100, interest 0, fine 5 and correction 0 give two
     * items.
     */
    private List<LoteItemIntegracaoContabil> generateItemIntegracao(LoteItemPagamentoIntegracaoContabilDTO item) {
        List<LoteItemIntegracaoContabil> itens = new ArrayList<>();

        // The deduction operation type is resolved with getReference, which may return a reference
        // without loading the row; a null id gives a null type on every item of this row.
        TipoOperacaoTce tipoOperacaoDeducao = Optional.ofNullable(item.getIdTipoOperacaoDeducao())
                .map(idTipoOperacao -> getEm().getReference(TipoOperacaoTce.class, idTipoOperacao))
                .orElse(null);

        // Each of the four amounts must be non-null, because compareTo is called on them directly;
        // a zero or negative amount adds no item.
        if (item.getValorPrincipal().compareTo(BigDecimal.ZERO) > 0) {
            itens.add(LoteItemIntegracaoContabil.of(item, item.getClassificacaoTributo(), item.getValorPrincipal(), item.getValorDescontoTributo(), tipoOperacaoDeducao));
        }

        if (item.getValorJuros().compareTo(BigDecimal.ZERO) > 0) {
            itens.add(LoteItemIntegracaoContabil.of(item, ClassificacaoTributo.JUROS.getValue(), item.getValorJuros(), item.getValorDescontoJuros(), tipoOperacaoDeducao));
        }

        if (item.getValorMulta().compareTo(BigDecimal.ZERO) > 0) {
            itens.add(LoteItemIntegracaoContabil.of(item, ClassificacaoTributo.MULTA.getValue(), item.getValorMulta(), item.getValorDescontoMulta(), tipoOperacaoDeducao));
        }

        if (item.getValorCorrecao().compareTo(BigDecimal.ZERO) > 0) {
            itens.add(LoteItemIntegracaoContabil.of(item, ClassificacaoTributo.CORRECAO.getValue(), item.getValorCorrecao(), item.getValorDescontoCorrecao(), tipoOperacaoDeducao));
        }

        return itens;
    }

    /**
     * An unknown id is only logged, and the method returns before the final message.
     */
    public void updateStatus(Long id, SituacaoIntegracaoContabil situacao) {
        Optional<LoteIntegracaoContabil> lote = loteIntegracaoContabilRepository.findById(id);
        if (!lote.isPresent()) {
            LOGGER.info("Lote de integração financeira {} não encontrado.", id);
            return;
        }

        lote.get().setSituacaoIntegracaoContabil(situacao);
        loteIntegracaoContabilRepository.save(lote.get());
        LOGGER.info("Situação do lote de integração financeira {} atualizado.", id);

        // The status is saved first; a reversal by accounting then reverts the daily movement of
        // the lot date, which the log reports as the TRIBUTACAO description.
        if (SituacaoIntegracaoContabil.ESTORNADO_CONTABILIDADE.equals(situacao)) {
            movimentacaoDiariaService.reverterIntegracaoData(lote.get().getDataLote());
            LOGGER.info("Movimentação diária na data {}, atualizada para {}.",
                    DateUtils.localDateToStringFormatoBrasileiro(lote.get().getDataLote()),
                    SituacaoMovimentacaoDiaria.TRIBUTACAO.getDescricao());
        }

        LOGGER.info("Atualização de lote de integração financeira finalizado.");
    }
    /**
     * Delegates the lookup to the repository using the payment lot's composite id.
     */
    public LoteIntegracaoContabil findLoteIntegracaoByPagamentoLoteId(PagamentoLote pagamentoLote) {
        return loteIntegracaoContabilRepository.findByPagamentoLoteId(pagamentoLote.getId());
    }
}
