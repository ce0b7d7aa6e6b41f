/*
 * Builds, stores and confirms credit refunds from a summary DTO. createDevolucaoCredito checks the
 * situations, resolves the bank account, reason and person, and rebuilds the items through
 * saveItens, each item carrying debits loaded from a repository query. saveDevolucaoCredito and
 * updateDevolucaoCredito persist that result. confirmDevolucao works only on a stored refund still
 * in AGUARDANDO. For each debit it adds the returned amount to the matching payment-debit rows and
 * may move the parcel's situation with an ESTORNO_PAGAMENTO event, then marks the refund
 * DEVOLVIDO.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.ContaBancaria;
import br.com.ralronex.tributos.domain.DebitoParcela;
import br.com.ralronex.tributos.domain.MotivoDeducao;
import br.com.ralronex.tributos.domain.PagamentoDebito;
import br.com.ralronex.tributos.domain.Pessoa;
import br.com.ralronex.tributos.domain.SituacaoDevolucaoCredito;
import br.com.ralronex.tributos.domain.TipoEventoSituacaoParcelaEnum;
import br.com.ralronex.tributos.domain.devolucaocredito.DevolucaoCredito;
import br.com.ralronex.tributos.domain.devolucaocredito.DevolucaoCreditoDebito;
import br.com.ralronex.tributos.domain.devolucaocredito.DevolucaoCreditoDebitoId;
import br.com.ralronex.tributos.domain.devolucaocredito.DevolucaoCreditoItem;
import br.com.ralronex.tributos.domain.devolucaocredito.DevolucaoCreditoItemId;
import br.com.ralronex.tributos.dto.devolucaocredito.DebitoDevolucaoCreditoItemDTO;
import br.com.ralronex.tributos.dto.devolucaocredito.DevolucaoCreditoRestituicaoDTO;
import br.com.ralronex.tributos.dto.devolucaocredito.DevolucaoCreditoRestituicaoResumoDTO;
import br.com.ralronex.tributos.repository.DebitoParcelaTributoRepository;
import br.com.ralronex.tributos.repository.DevolucaoCreditoItemRepository;
import br.com.ralronex.tributos.repository.DevolucaoCreditoRepository;
import br.com.ralronex.tributos.repository.PagamentoBoletoRepository;
import br.com.ralronex.tributos.repository.PagamentoDebitoRepository;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;

@Service
public class DevolucaoCreditoService extends CrudService<DevolucaoCredito, Long> {

    private final MotivoDeducaoService motivoDeducaoService;
    private final PessoaService pessoaService;
    private final CadastroGeralService cadastroGeralService;
    private final PagamentoService pagamentoService;
    private final DevolucaoCreditoRepository devolucaoCreditoRepository;
    private final ContaBancariaService contaBancariaService;
    private final DevolucaoCreditoItemRepository devolucaoCreditoItemRepository;
    private final DebitoParcelaTributoRepository debitoParcelaTributoRepository;
    private final PagamentoBoletoRepository pagamentoBoletoRepository;
    private final PagamentoDebitoRepository pagamentoDebitoRepository;
    private final SituacaoParcelaService situacaoParcelaService;
    private final DebitoParcelaService debitoParcelaService;

    /**
     * The refund and item repository fields are taken from the devolucaoCreditoRepository1 and
     * devolucaoCreditoItemRepository1 parameters; the earlier parameters of those types are not
     * assigned to any field.
     */
    public DevolucaoCreditoService(
        MotivoDeducaoService motivoDeducaoService,
        PessoaService pessoaService,
        CadastroGeralService cadastroGeralService,
        PagamentoService pagamentoService,
        DevolucaoCreditoItemRepository devolucaoCreditoItemRepository,
        DevolucaoCreditoRepository devolucaoCreditoRepository,
        DevolucaoCreditoRepository devolucaoCreditoRepository1,
        ContaBancariaService contaBancariaService, DevolucaoCreditoItemRepository devolucaoCreditoItemRepository1, DebitoParcelaTributoRepository debitoParcelaTributoRepository, PagamentoBoletoRepository pagamentoBoletoRepository, PagamentoDebitoRepository pagamentoDebitoRepository, SituacaoParcelaService situacaoParcelaService, DebitoParcelaService debitoParcelaService) {
        this.motivoDeducaoService = motivoDeducaoService;
        this.pessoaService = pessoaService;
        this.cadastroGeralService = cadastroGeralService;
        this.pagamentoService = pagamentoService;
        this.devolucaoCreditoRepository = devolucaoCreditoRepository1;
        this.contaBancariaService = contaBancariaService;
        this.devolucaoCreditoItemRepository = devolucaoCreditoItemRepository1;
        this.debitoParcelaTributoRepository = debitoParcelaTributoRepository;
        this.pagamentoBoletoRepository = pagamentoBoletoRepository;
        this.pagamentoDebitoRepository = pagamentoDebitoRepository;
        this.situacaoParcelaService = situacaoParcelaService;
        this.debitoParcelaService = debitoParcelaService;
    }

    public Page<DevolucaoCreditoRestituicaoDTO> getDevolucaoCreditos(Optional<String> search, Pageable pageable) {
        // An absent search is passed to findByRsql as an empty string, and each entity on the
        // resulting page is mapped to a DTO while the page's paging data is kept.
        return findByRsql(search.orElse(""), pageable).map(DevolucaoCreditoRestituicaoDTO::from);
    }

    /**
     * Builds the refund's item entities from the DTO without saving them; every item and debit id
     * points at the given refund, and any failed lookup throws and aborts the whole build.
     */
    public List<DevolucaoCreditoItem> saveItens(DevolucaoCreditoRestituicaoResumoDTO devolucaoCreditoRestituicaoDTO, DevolucaoCredito devolucaoCredito) {

        // A lambda cannot reassign a local variable, so the counter is held in an AtomicLong;
        // items are numbered 1, 2, 3 in the order the DTO lists them.
        AtomicLong sequenciaItem = new AtomicLong(1L);

        List<DevolucaoCreditoItem> devolucaoCreditoItems = devolucaoCreditoRestituicaoDTO.getItens().stream().map(
            item -> {

                DevolucaoCreditoItem devolucaoCreditoItem = new DevolucaoCreditoItem();
                DevolucaoCreditoItemId devolucaoCreditoItemId = new DevolucaoCreditoItemId();

                // The general registry is resolved by registry type and number; a missing one
                // throws a validation error.
                devolucaoCreditoItem.setCadastroGeral(cadastroGeralService.findByTipoCadastroAndCadastroGeral(
                    item.getTipoCadastro(), item.getCadastroGeral()).orElseThrow(() -> new EloValidationException("Cadastro Geral não encontrado.")));

                // The payment is looked up by entity, payment year and payment number, and the
                // result is stored as returned, with no empty check here.
                devolucaoCreditoItem.setPagamento(pagamentoService.findPagamentoById(
                    item.getEntidade(),
                    item.getExercicioPagamento(),
                    item.getPagamento()
                ));

                // The refund, correction and corrected amounts are copied from the DTO as sent and
                // are not recomputed here.
                devolucaoCreditoItem.setValorDevolucao(item.getValorDevolucao());
                devolucaoCreditoItem.setValorCorrecao(item.getValorCorrecao());
                devolucaoCreditoItem.setValorCorrigido(item.getValorCorrigido());
                devolucaoCreditoItem.setEntidade(item.getEntidade());
                // The item's composite id pairs the parent refund with its per-refund sequence
                // number.
                devolucaoCreditoItemId.setSequenciaItem(sequenciaItem.getAndIncrement());
                devolucaoCreditoItemId.setDevolucaoCredito(devolucaoCredito);
                devolucaoCreditoItem.setId(devolucaoCreditoItemId);

                // The debit counter restarts for each item, so an item with three debits gets
                // sequences 1, 2 and 3 under that item's id.
                AtomicLong sequenciaDebito = new AtomicLong(1L);
                List<DebitoDevolucaoCreditoItemDTO> devolucaoCreditoItemDTO = new ArrayList<>();
                List<DevolucaoCreditoDebito> devolucaoCreditoDebitos = new ArrayList<>();

                // The debits come from a repository query keyed on entity, payment year, payment
                // number, registry type code and registry number; this list replaces the empty one
                // created just above.
                devolucaoCreditoItemDTO = devolucaoCreditoItemRepository.getDebitos(item.getEntidade(), item.getExercicioPagamento(),
                    item.getPagamento(), item.getTipoCadastro().getValue(), item.getCadastroGeral());

                devolucaoCreditoItemDTO.forEach(debitoDto -> {
                    DevolucaoCreditoDebito devolucaoCreditoDebito = new DevolucaoCreditoDebito();
                    DevolucaoCreditoDebitoId devolucaoCreditoDebitoId = new DevolucaoCreditoDebitoId();
                    devolucaoCreditoDebitoId.setDevolucaoCreditoItem(devolucaoCreditoItem);
                    devolucaoCreditoDebitoId.setSequenciaDebito(sequenciaDebito.getAndIncrement());
                    devolucaoCreditoDebito.setId(devolucaoCreditoDebitoId);
                    // Both the original and the returned value are set to the debit's open
                    // balance, so the whole balance is returned; for a balance of 50.00, both
                    // fields hold 50.00.
                    devolucaoCreditoDebito.setValorOriginal(debitoDto.getSaldo());
                    devolucaoCreditoDebito.setValorDevolvido(debitoDto.getSaldo());
                    // The payment slip and the debit-parcel-tax record are loaded by the ids that
                    // the query returned; a missing one throws a validation error.
                    devolucaoCreditoDebito.setPagamentoBoleto(pagamentoBoletoRepository.findById(debitoDto.getIdPagamentoBloqueto()).orElseThrow(() -> new EloValidationException( "Pagamento Boleto não encontrado.")));
                    devolucaoCreditoDebito.setDebitoParcelaTributo(debitoParcelaTributoRepository.findById(debitoDto.getIdDebitoParcelaReceita()).orElseThrow(() -> new EloValidationException("Debito Parcela Tributo não encontrado.")));
                    devolucaoCreditoDebitos.add(devolucaoCreditoDebito);
                });

                devolucaoCreditoItem.setDebitos(devolucaoCreditoDebitos);

                return devolucaoCreditoItem;
            }
        ).collect(Collectors.toList());

        return devolucaoCreditoItems;

    }

    /**
     * Returns an unsaved entity. With a null id it starts from a new refund; otherwise it loads
     * the stored refund and overwrites its fields, so the caller must save the result.
     */
    public DevolucaoCredito createDevolucaoCredito(DevolucaoCreditoRestituicaoResumoDTO devolucaoCreditoRestituicaoDTO, Long id) {
        DevolucaoCredito devolucaoCredito = new DevolucaoCredito();

        if(id != null) {
             devolucaoCredito = devolucaoCreditoRepository.findById(id)
                .orElseThrow(() -> new EloValidationException(String.format("Não foi possível encontrar devolução crédito com id '%d'.", id))
            );
        }

        // The DTO situation is compared to the description text of AGUARDANDO, not to the enum,
        // and a null situation in the DTO makes this call throw a NullPointerException.
        if(!devolucaoCreditoRestituicaoDTO.getSituacao().equals(SituacaoDevolucaoCredito.AGUARDANDO.getDescricao())) {
            throw new EloValidationException("Somente devoluções com a situação aguardando podem ser confirmadas");
        }

        // This check applies only to updates. Calling equals on the constant means a stored refund
        // with a null situation is rejected rather than causing an exception.
        if(id != null && !SituacaoDevolucaoCredito.AGUARDANDO.equals(devolucaoCredito.getSituacao())) {
            throw new EloValidationException("Somente devoluções com a situação aguardando podem ser alteradas");
        }

        MotivoDeducao motivoDeducao = motivoDeducaoService.findByMotivoId(devolucaoCreditoRestituicaoDTO.getMotivoDesconto().getId());

        // The bank account and the person must exist, or a validation error is thrown before any
        // items are built.
        ContaBancaria contaBancaria = contaBancariaService
            .findById(devolucaoCreditoRestituicaoDTO.getContaBancaria().getId())
            .orElseThrow(() -> new EloValidationException("Conta Bancaria não encontrado."));

        Pessoa pessoa = pessoaService
            .findById(devolucaoCreditoRestituicaoDTO.getPessoa().getId())
            .orElseThrow(() -> new EloValidationException("Pessoa não encontrado."));

        // Items are built only after all the checks and lookups pass, so a rejected request never
        // runs the per-item debit queries.
        List<DevolucaoCreditoItem> itens = saveItens(devolucaoCreditoRestituicaoDTO, devolucaoCredito);

        // The total is taken from the DTO's own getValorDevolucao method and is not summed here
        // from the built items.
        BigDecimal valorDevolucao = devolucaoCreditoRestituicaoDTO.getValorDevolucao(devolucaoCreditoRestituicaoDTO);

        devolucaoCredito.setDataInclusao(devolucaoCreditoRestituicaoDTO.getDataInclusao());
        // The situation is always set to AGUARDANDO here; an update only reaches this point for a
        // stored AGUARDANDO refund. Only confirmDevolucao moves it on.
        devolucaoCredito.setSituacao(SituacaoDevolucaoCredito.AGUARDANDO);
        devolucaoCredito.setData(devolucaoCreditoRestituicaoDTO.getData());
        devolucaoCredito.setContaBancaria(contaBancaria);
        devolucaoCredito.setMotivoDesconto(motivoDeducao);
        devolucaoCredito.setObservacao(devolucaoCreditoRestituicaoDTO.getObservacao());
        devolucaoCredito.setObsNotificacao(devolucaoCreditoRestituicaoDTO.getObsNotificacao());
        devolucaoCredito.setObsParecer(devolucaoCreditoRestituicaoDTO.getObsParecer());
        devolucaoCredito.setBancoCredito(devolucaoCreditoRestituicaoDTO.getBancoCredito());
        devolucaoCredito.setAgenciaCredito(devolucaoCreditoRestituicaoDTO.getAgenciaCredito());
        devolucaoCredito.setContaCredito(devolucaoCreditoRestituicaoDTO.getContaCredito());
        devolucaoCredito.setContaOperacao(devolucaoCreditoRestituicaoDTO.getContaOperacao());
        devolucaoCredito.setPessoaCredito(pessoa);
        // The item list is cleared and refilled in place. On an update, the earlier items leave
        // the collection and the rebuilt ones, numbered from 1 again, take their place.
        devolucaoCredito.getItens().clear();
        devolucaoCredito.getItens().addAll(itens);
        devolucaoCredito.setValorDevolucao(valorDevolucao);
        devolucaoCredito.setEntidade(devolucaoCreditoRestituicaoDTO.getEntidade());
        devolucaoCredito.setExercicio(devolucaoCreditoRestituicaoDTO.getExercicio());
        devolucaoCredito.setTipo(devolucaoCreditoRestituicaoDTO.getTipo());

        return devolucaoCredito;
    }

    public DevolucaoCredito saveDevolucaoCredito(DevolucaoCreditoRestituicaoResumoDTO devolucaoCreditoRestituicaoDTO) {

        // A null id always produces a new refund.
        return devolucaoCreditoRepository.save(createDevolucaoCredito(devolucaoCreditoRestituicaoDTO, null));
    }

    public DevolucaoCredito updateDevolucaoCredito(DevolucaoCreditoRestituicaoResumoDTO devolucaoCreditoRestituicaoDTO, Long id) {

        // Throws a validation error if no refund has the given id or if the stored refund is no
        // longer AGUARDANDO.
        return devolucaoCreditoRepository.save(createDevolucaoCredito(devolucaoCreditoRestituicaoDTO, id));
    }

    public DevolucaoCredito confirmDevolucao(Long id) {

        DevolucaoCredito devolucaoCredito = devolucaoCreditoRepository.findById(id).orElseThrow(() -> new EloValidationException("Devolução crédito não encontrado."));

        // A stored refund with a null situation makes this call throw a NullPointerException.
        if(!devolucaoCredito.getSituacao().equals(SituacaoDevolucaoCredito.AGUARDANDO)) {
            throw new EloValidationException("Somente devoluções com a situação aguardando podem ser confirmadas");
        }

        // For each debit, the payment-debit rows are updated before the parcel situation is
        // checked, so the query in updateSituacaoParcela runs after that debit's returned amount
        // is saved.
        devolucaoCredito.getItens().forEach(item -> {
            item.getDebitos().forEach(debito -> {
                updateValorDevolvidoPagamentoDebito(debito);
                updateSituacaoParcela(item ,debito);
            });
        });

        // The refund's date is replaced with the confirmation day.
        devolucaoCredito.setData(LocalDate.now());
        devolucaoCredito.setSituacao(SituacaoDevolucaoCredito.DEVOLVIDO);
        devolucaoCreditoRepository.save(devolucaoCredito);

        return devolucaoCredito;
    }

    private void updateSituacaoParcela(DevolucaoCreditoItem item, DevolucaoCreditoDebito debito) {
        // A repository query decides, from the slip, payment, registry and debt, sub-debt and
        // parcel numbers, whether the parcel's situation should change; only Boolean.TRUE triggers
        // the change, and false or null leaves the parcel as it is.
        Boolean validaParcela = devolucaoCreditoRepository.confirmDevolucao(
            debito.getPagamentoBoleto().getId(),
            item.getPagamento().getId().getEntidade(),
            item.getPagamento().getId().getExercicioPagamento(),
            item.getCadastroGeral().getTipoCadastro().getValue(),
            item.getCadastroGeral().getCadastroGeral(),
            debito.getDebitoParcelaTributo().getDivida(),
            debito.getDebitoParcelaTributo().getSubDivida(),
            debito.getDebitoParcelaTributo().getParcela()
        );

        if(Boolean.TRUE.equals(validaParcela)) {
            DebitoParcela debitoParcela = debito.getDebitoParcelaTributo().getDebitoParcela();
            // The new situation is derived from the parcel's current situation and the
            // payment-reversal event, and the situation date is set to today.
            debitoParcela.setSituacaoDebito(situacaoParcelaService.getNovaSituacaoParcela(TipoEventoSituacaoParcelaEnum.ESTORNO_PAGAMENTO, debitoParcela.getSituacaoDebito()));
            debitoParcela.setDataSituacao(LocalDate.now());
            debitoParcelaService.save(debitoParcela, null);
        }
    }

    /**
     * Adds the debit's returned value to every payment-debit row of the slip whose id refers to
     * the same debit-parcel-tax record; a row at 10.00 receiving a 50.00 debit becomes 60.00. A
     * null current value on a matching row makes the add throw.
     */
    private void updateValorDevolvidoPagamentoDebito(DevolucaoCreditoDebito debito) {
        List<PagamentoDebito> pagamentosDebito = debito.getPagamentoBoleto().getPagamentosDebito().stream().filter(pagamentoDebito ->
            pagamentoDebito.getId().getDebitoParcelaTributo().equals(debito.getDebitoParcelaTributo()))
            .map(pagamentoDebito -> {
                pagamentoDebito.setValorDevolvido(pagamentoDebito.getValorDevolvido().add(debito.getValorDevolvido()));
                return pagamentoDebito;
            }).collect(Collectors.toList());
        // Only the matching rows are saved; with no match, an empty list is passed.
        pagamentoDebitoRepository.saveAll(pagamentosDebito);
    }

}
