/*
 * Records payments for boletos and answers payment queries scoped to the context's main entity.
 * The automatic path starts in geraPagamentoBaixaAutomatica, which runs in its own new
 * transaction. It loads a return-file detail, generates a debit and boleto first for some file
 * types, and recalculates surcharges at the payment date. It then dispatches on the detail's
 * message type to a normal, discount, overpaid or underpaid variant. Each variant builds a
 * Pagamento with one PagamentoBoleto and one PagamentoDebito per boleto debit, saves it, and
 * stamps the detail with a TipoMensagem and a message. The manual path (geraPagamentoBaixaManual)
 * builds the same structure from a lote and a Bloqueto.
 */
package br.com.ralronex.tributos.service;

import static java.lang.Boolean.FALSE;
import static java.lang.Boolean.TRUE;
import static java.time.LocalDate.now;
import static br.com.ralronex.tributos.util.UsuarioUtils.getUsuarioAise;
import static br.com.ralronex.tributos.domain.tipomensagem.TipoMensagemEnum.fromValue;
import static org.springframework.transaction.annotation.Propagation.REQUIRES_NEW;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.AcertoPagamentoItem;
import br.com.ralronex.tributos.domain.Bloqueto;
import br.com.ralronex.tributos.domain.Debito;
import br.com.ralronex.tributos.domain.DebitoParcelaTributo;
import br.com.ralronex.tributos.domain.Pagamento;
import br.com.ralronex.tributos.domain.PagamentoBoleto;
import br.com.ralronex.tributos.domain.PagamentoDebito;
import br.com.ralronex.tributos.domain.PagamentoId;
import br.com.ralronex.tributos.domain.TipoArquivoRetornoPagamento;
import br.com.ralronex.tributos.domain.pagamento.BaixaAutomaticaDetalhe;
import br.com.ralronex.tributos.domain.pagamento.BaixaAutomaticaDetalheId;
import br.com.ralronex.tributos.domain.pagamento.PagamentoLote;
import br.com.ralronex.tributos.domain.pagamento.PagamentoLoteId;
import br.com.ralronex.tributos.domain.tipomensagem.TipoMensagem;
import br.com.ralronex.tributos.domain.tipomensagem.TipoMensagemEnum;
import br.com.ralronex.tributos.dto.DebitoIdDTO;
import br.com.ralronex.tributos.dto.DebitoParcelaPagamentoDTO;
import br.com.ralronex.tributos.dto.FiltroPagamentoDTO;
import br.com.ralronex.tributos.dto.pagamento.PagamentoDTO;
import br.com.ralronex.tributos.dto.pagamento.PagamentoResumoDTO;
import br.com.ralronex.tributos.repository.AcertoPagamentoItemRepository;
import br.com.ralronex.tributos.repository.PagamentoRepository;

import java.math.BigDecimal;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Inherits generic CRUD operations from CrudService, including the findById used by
 * findPagamentoById.
 */
@Service
public class PagamentoService extends CrudService<Pagamento, PagamentoId> {

    private final PagamentoRepository pagamentoRepository;

    private final ContextService contextService;

    private final DebitoParcelaService debitoParcelaService;

    private final PagamentoDebitoService pagamentoDebitoService;

    /**
     * Used only when a detail's lote has file type SUPER_SIMPLES and the detail has no boleto yet.
     */
    private final ProcessaPagamentoLoteSuperSimplesService processaPagamentoLoteSuperSimplesService;

    /**
     * Used for every detail whose lote has file type SIAFI.
     */
    private final ProcessaPagamentoLoteSiafiService processaPagamentoLoteSiafiService;

    private final BloquetoService bloquetoService;

    private final TipoMensagemService tipoMensagemService;

    private final BaixaAutomaticaDetalheService baixaAutomaticaDetalheService;

    private final DebitoService debitoService;

    /**
     * Read only by verifyPagamentoAptoParaAcerto, to find an adjustment item that uses a payment
     * as its origin.
     */
    private final AcertoPagamentoItemRepository acertoPagamentoItemRepository;

    public PagamentoService(PagamentoRepository pagamentoRepository, ContextService contextService,
            DebitoParcelaService debitoParcelaService, PagamentoDebitoService pagamentoDebitoService,
            ProcessaPagamentoLoteSuperSimplesService processaPagamentoLoteSuperSimplesService,
            ProcessaPagamentoLoteSiafiService processaPagamentoLoteSiafiService, BloquetoService bloquetoService,
            TipoMensagemService tipoMensagemService, BaixaAutomaticaDetalheService baixaAutomaticaDetalheService,
            DebitoService debitoService, AcertoPagamentoItemRepository acertoPagamentoItemRepository) {
        this.pagamentoRepository = pagamentoRepository;
        this.contextService = contextService;
        this.debitoParcelaService = debitoParcelaService;
        this.pagamentoDebitoService = pagamentoDebitoService;
        this.processaPagamentoLoteSuperSimplesService = processaPagamentoLoteSuperSimplesService;
        this.processaPagamentoLoteSiafiService = processaPagamentoLoteSiafiService;
        this.bloquetoService = bloquetoService;
        this.tipoMensagemService = tipoMensagemService;
        this.baixaAutomaticaDetalheService = baixaAutomaticaDetalheService;
        this.debitoService = debitoService;
        this.acertoPagamentoItemRepository = acertoPagamentoItemRepository;
    }

    /**
     * The entity filter always comes from contextService.getEntidadePrincipal(), never from the
     * DTO, so the filter only narrows results inside that entity.
     */
    public Page<PagamentoDTO> searchPagamentoDTO(FiltroPagamentoDTO filtroPagamentoDTO, Pageable pageable) {
        return pagamentoRepository.findPagamentosDTO(contextService.getEntidadePrincipal(), filtroPagamentoDTO,
                pageable);
    }

    public List<Pagamento> searchPagamentos(FiltroPagamentoDTO filtroPagamentoDTO) {
        return pagamentoRepository.findPagamentos(contextService.getEntidadePrincipal(), filtroPagamentoDTO);
    }

    /**
     * Builds the summary from the entity and then adds the aptoParaAcerto flag, which needs extra
     * repository queries.
     */
    public PagamentoResumoDTO getPagamentoById(Long entidade, Long exercicioPagamento, Long pagamento) {
        Pagamento pagamentoEntity = findPagamentoById(entidade, exercicioPagamento, pagamento);
        PagamentoResumoDTO pagamentoResumoDTO = PagamentoResumoDTO.of(pagamentoEntity);
        pagamentoResumoDTO.setAptoParaAcerto(verifyPagamentoAptoParaAcerto(pagamentoEntity));
        return pagamentoResumoDTO;
    }

    /**
     * Returns true only when both conditions hold. First, there is no adjustment item with this
     * payment as origin, or that item's adjustment has estornado TRUE or null. Second, at least
     * one of the payment's PagamentoDebito has another non-reversed payment for the same
     * DebitoParcelaTributo. The null check short-circuits, so getId() is never called on a missing
     * item. An item whose adjustment has estornado FALSE always yields false. An empty debit list
     * also yields false, because anyMatch on an empty stream is false.
     */
    private Boolean verifyPagamentoAptoParaAcerto(Pagamento pagamento) {
        AcertoPagamentoItem acertoPagamentoItem = acertoPagamentoItemRepository
                .findByPagamentoOrigemId(pagamento.getId());
        return (!Objects.nonNull(acertoPagamentoItem)
                || !FALSE.equals(acertoPagamentoItem.getId().getAcertoPagamento().getEstornado()))
                && pagamento.getPagamentoBoleto().getPagamentosDebito().stream()
                        .anyMatch(pagamentoDebito -> existePagamentoNaoEstornadoParaMesmaParcelaTributo(pagamento,
                                pagamentoDebito.getId().getDebitoParcelaTributo()));
    }

    public List<DebitoParcelaPagamentoDTO> loadDebitoParcelaPagamento(Debito debito, Long parcela) {
        return pagamentoRepository.loadDebitoParcelaPagamento(debito, parcela);
    }

    public List<Pagamento> findAllById(List<PagamentoId> ids) {
        return pagamentoRepository.findAllById(ids);
    }

    /**
     * A missing id becomes an EloValidationException rather than an empty Optional. For example,
     * exercicio 7 and pagamento 15 give the message ending in "pagamento 7/15".
     */
    public Pagamento findPagamentoById(Long entidade, Long exercicioPagamento, Long pagamento) {
        PagamentoId id = PagamentoId.of(entidade, exercicioPagamento, pagamento);
        return findById(id).orElseThrow(() -> new EloValidationException(
                String.format("Não foi possível encontrar o pagamento %d/%d", exercicioPagamento, pagamento)));
    }

    public Boolean existePagamentoNaoEstornadoParaMesmaParcelaTributo(Pagamento pagamento,
            DebitoParcelaTributo debitoParcelaTributo) {
        return pagamentoRepository.existePagamentoNaoEstornadoParaMesmaParcelaTributo(pagamento,
                debitoParcelaTributo);
    }

    /**
     * Método que realiza a baixa das parcelas de débito de um determinado
     * boleto com base nas informações do detalhe
     *
     * @param baixaAutomaticaDetalhe
     *            Detalhe do arquivo de retorno de pagamento
     * @return O objeto com as informações do pagamento já gerado
     */
    public Pagamento geraPagamento(BaixaAutomaticaDetalhe baixaAutomaticaDetalhe) {
        // createPagamento has already saved once and attached PagamentoDebito items built from the
        // saved boleto link. The steps below mark the parcels and the boleto as paid.
        Pagamento pagamentoSalvo = createPagamento(baixaAutomaticaDetalhe);
        PagamentoBoleto pagamentoBoleto = pagamentoSalvo.getPagamentoBoleto();

        // Several PagamentoDebito can point to the same parcel through different tributos, so
        // pagarParcelas reduces them to distinct parcels first.
        pagarParcelas(pagamentoBoleto.getPagamentosDebito());

        pagamentoBoleto.getBoleto().setPago(TRUE);
        // A second save is needed because the debit list and the pago flag changed after the first
        // save in createPagamento.
        return pagamentoRepository.save(pagamentoSalvo);
    }

    /**
     * Handles a detail that was paid exactly. It stores the saved payment on the detail, takes the
     * situacao from the PAGO_COM_SUCESSO type's classificacao, and writes the success message
     * before saving the detail.
     */
    private BaixaAutomaticaDetalhe geraPagamentoNormal(BaixaAutomaticaDetalhe baixaAutomaticaDetalhe) {
        baixaAutomaticaDetalhe.setPagamento(geraPagamento(baixaAutomaticaDetalhe));
        TipoMensagem tipoMensagem = tipoMensagemService.findTipoMensagem(TipoMensagemEnum.PAGO_COM_SUCESSO);
        baixaAutomaticaDetalhe.setSituacao(tipoMensagem.getClassificacao());
        baixaAutomaticaDetalhe.setTipoMensagem(tipoMensagem);
        baixaAutomaticaDetalhe.setMensagemPagoComSucesso(baixaAutomaticaDetalhe.getBoleto(),
                baixaAutomaticaDetalhe.getPagamento());
        return baixaAutomaticaDetalheService.save(baixaAutomaticaDetalhe, null);
    }

    /**
     * Método que realiza a baixa das parcelas de débito de um determinado
     * boleto com base nas informações do bloqueto
     *
     * @param pagamentoLote
     *            Lote de processamento de baixa manual
     * @param boleto
     *            Bloqueto que será baixado
     * @param calcularAcrescimos
     *            indica se os acréscimos do bloqueto devem ser calculados
     * @return O objeto com as informações do pagamento já gerado
     */
    public Pagamento geraPagamentoBaixaManual(PagamentoLote pagamentoLote, Bloqueto boleto,
            Boolean calcularAcrescimos) {

        // Only an explicit TRUE triggers the calculation; null counts as false. The calculation
        // uses the lote's movement date and runs before createPagamentoBaixaManual reads
        // boleto.getValorBloqueto() for valorPago. Any change it makes to the boleto is therefore
        // seen there.
        if (TRUE.equals(calcularAcrescimos)) {
            bloquetoService.calcularAcrescimos(boleto, pagamentoLote.getDataMovimento(), Optional.empty());
        }
        Pagamento pagamentoSalvo = createPagamentoBaixaManual(pagamentoLote, boleto);

        PagamentoBoleto pagamentoBoleto = pagamentoSalvo.getPagamentoBoleto();
        pagarParcelas(pagamentoBoleto.getPagamentosDebito());
        pagamentoBoleto.getBoleto().setPago(TRUE);

        return pagamentoRepository.save(pagamentoSalvo);
    }

    /**
     * Only entidade and exercicio of the id are set here, taken from the detail's id; the payment
     * number stays unset before the save. Bank, account and movement date come from the lote.
     * Payment date, credit date and amount come from the detail, and dataBaixa is today.
     */
    private Pagamento createPagamento(BaixaAutomaticaDetalhe baixaAutomaticaDetalhe) {

        PagamentoLote pagamentoLote = baixaAutomaticaDetalhe.getPagamentoLote();

        PagamentoId pagamentoId = new PagamentoId();
        pagamentoId.setEntidade(baixaAutomaticaDetalhe.getId().getEntidade());
        pagamentoId.setExercicioPagamento(baixaAutomaticaDetalhe.getId().getExercicio());

        Pagamento pagamento = new Pagamento();
        pagamento.setId(pagamentoId);
        pagamento.setLote(pagamentoLote);
        pagamento.setSequenciaLote(baixaAutomaticaDetalhe.getId().getSequenciaArquivo());
        pagamento.setContaBancaria(pagamentoLote.getContaBancaria());
        pagamento.setBanco(pagamentoLote.getBanco());
        pagamento.setDataMovimento(pagamentoLote.getDataMovimento());
        pagamento.setDataPagamento(baixaAutomaticaDetalhe.getDataPagamento());
        pagamento.setDataCredito(baixaAutomaticaDetalhe.getDataCredito());
        pagamento.setDataBaixa(now());
        pagamento.setValorPago(baixaAutomaticaDetalhe.getValorPago());
        pagamento.setUsuario(getUsuarioAise());

        PagamentoBoleto pagamentoBoleto = new PagamentoBoleto();
        pagamentoBoleto.setBoleto(baixaAutomaticaDetalhe.getBoleto());
        pagamentoBoleto.setPagamento(pagamento);
        pagamentoBoleto.setMotivoDeducao(baixaAutomaticaDetalhe.getBoleto().getMotivoDeducao());

        pagamento.setPagamentoBoleto(pagamentoBoleto);

        // The first save must come before the debit items are built, because PagamentoDebito.from
        // takes the saved PagamentoBoleto's id.
        Pagamento pagamentoSalvo = pagamentoRepository.save(pagamento);
        PagamentoBoleto pagamentoBoletoSalvo = pagamentoSalvo.getPagamentoBoleto();

        // The items are only added to the saved instance's list, not saved here. Every caller
        // therefore saves the Pagamento again afterwards.
        pagamentoBoletoSalvo.getPagamentosDebito()
                .addAll(baixaAutomaticaDetalhe.getBoleto().getDebitos().stream()
                        .map(boletoDebito -> PagamentoDebito.from(boletoDebito, pagamentoBoletoSalvo.getId()))
                        .collect(Collectors.toList()));
        return pagamentoSalvo;
    }

    /**
     * Mirrors createPagamento, with three differences. The id comes from the boleto's entidade and
     * exercicioBloqueto, and no sequenciaLote is set. Both movement and payment dates are the
     * lote's dataMovimento, and the credit date is the lote's. The amount paid is the boleto's
     * full value.
     */
    private Pagamento createPagamentoBaixaManual(PagamentoLote pagamentoLote, Bloqueto boleto) {
        PagamentoId pagamentoId = new PagamentoId();
        pagamentoId.setEntidade(boleto.getEntidade());
        pagamentoId.setExercicioPagamento(boleto.getExercicioBloqueto());

        Pagamento pagamento = new Pagamento();
        pagamento.setId(pagamentoId);
        pagamento.setLote(pagamentoLote);
        pagamento.setContaBancaria(pagamentoLote.getContaBancaria());
        pagamento.setBanco(pagamentoLote.getBanco());
        pagamento.setDataMovimento(pagamentoLote.getDataMovimento());
        pagamento.setDataPagamento(pagamentoLote.getDataMovimento());
        pagamento.setDataCredito(pagamentoLote.getDataCredito());
        pagamento.setDataBaixa(now());
        pagamento.setValorPago(boleto.getValorBloqueto());
        pagamento.setUsuario(getUsuarioAise());

        PagamentoBoleto pagamentoBoleto = new PagamentoBoleto();
        pagamentoBoleto.setBoleto(boleto);
        pagamentoBoleto.setPagamento(pagamento);
        pagamentoBoleto.setMotivoDeducao(boleto.getMotivoDeducao());

        pagamento.setPagamentoBoleto(pagamentoBoleto);

        Pagamento pagamentoSalvo = pagamentoRepository.save(pagamento);
        PagamentoBoleto pagamentoBoletoSalvo = pagamentoSalvo.getPagamentoBoleto();

        pagamentoBoletoSalvo.getPagamentosDebito().addAll(boleto.getDebitos().stream()
                .map(boletoDebito -> PagamentoDebito.from(boletoDebito, pagamentoBoletoSalvo.getId()))
                .collect(Collectors.toList()));
        return pagamentoSalvo;
    }

    /**
     * distinct() relies on DebitoParcela equality, so each parcel is passed to pagarParcela once
     * per call.
     */
    private void pagarParcelas(List<PagamentoDebito> pagamentoDebitos) {
        pagamentoDebitos.stream()
                .map(pagamentoDebito -> pagamentoDebito.getId().getDebitoParcelaTributo().getDebitoParcela()).distinct()
                .forEach(debitoParcelaService::pagarParcela);
    }

    /**
     * Método que realiza a baixa das parcelas de débito de um determinado
     * boleto com base nas informações do detalhe, aplica o desconto no
     * pagamento e atualiza o detalhe do arquivo de baixa
     *
     * @param baixaAutomaticaDetalhe
     *            Detalhe do arquivo de retorno de pagamento
     * @return O Detalhe do arquivo de retorno de pagamento atualizado
     */
    private BaixaAutomaticaDetalhe geraPagamentoComDesconto(BaixaAutomaticaDetalhe baixaAutomaticaDetalhe) {

        // geraPagamento has already paid the parcels, marked the boleto and saved. This path then
        // spreads valorDesconto over the debit items and overrides the motivoDeducao copied from
        // the boleto with the detail's own. It saves a third time, so the stored payment holds the
        // discounted values.
        Pagamento pagamento = geraPagamento(baixaAutomaticaDetalhe);
        PagamentoBoleto pagamentoBoleto = pagamento.getPagamentoBoleto();
        pagamentoDebitoService.aplicaDescontosNaBaixa(pagamentoBoleto.getPagamentosDebito(),
                baixaAutomaticaDetalhe.getValorDesconto());
        pagamentoBoleto.setMotivoDeducao(baixaAutomaticaDetalhe.getMotivoDeducao());

        baixaAutomaticaDetalhe.setPagamento(pagamentoRepository.save(pagamento));
        // The discount path is the only one that uses PAGO_COM_DESCONTO_CONCEDIDO and
        // setMensagemPagoComDesconto.
        TipoMensagem tipoMensagem = tipoMensagemService
                .findTipoMensagem(TipoMensagemEnum.PAGO_COM_DESCONTO_CONCEDIDO);
        baixaAutomaticaDetalhe.setSituacao(tipoMensagem.getClassificacao());
        baixaAutomaticaDetalhe.setTipoMensagem(tipoMensagem);
        baixaAutomaticaDetalhe.setMensagemPagoComDesconto(baixaAutomaticaDetalhe.getBoleto(),
                baixaAutomaticaDetalhe.getPagamento());
        return baixaAutomaticaDetalheService.save(baixaAutomaticaDetalhe, null);
    }

    /**
     * Método que realiza a baixa das parcelas de débito de um determinado
     * boleto com base nas informações do detalhe, aplica o valor a maior no
     * pagamento e atualiza o detalhe do arquivo de baixa
     *
     * @param baixaAutomaticaDetalhe
     *            Detalhe do arquivo de retorno de pagamento
     * @return O Detalhe do arquivo de retorno de pagamento atualizado
     */
    private BaixaAutomaticaDetalhe geraPagamentoAMaior(BaixaAutomaticaDetalhe baixaAutomaticaDetalhe) {

        // The excess amount is distributed over the debit items and also recorded on the Pagamento
        // itself before the extra save. The detail still receives the PAGO_COM_SUCESSO type and
        // the success message.
        Pagamento pagamento = geraPagamento(baixaAutomaticaDetalhe);
        PagamentoBoleto pagamentoBoleto = pagamento.getPagamentoBoleto();
        BigDecimal valorPagoAMaior = baixaAutomaticaDetalhe.getValorPagoAMaior();
        pagamentoDebitoService.atualizaValorAMaior(pagamentoBoleto.getPagamentosDebito(), valorPagoAMaior);

        pagamento.setValorPagoAMaior(valorPagoAMaior);

        baixaAutomaticaDetalhe.setPagamento(pagamentoRepository.save(pagamento));
        TipoMensagem tipoMensagem = tipoMensagemService.findTipoMensagem(TipoMensagemEnum.PAGO_COM_SUCESSO);
        baixaAutomaticaDetalhe.setSituacao(tipoMensagem.getClassificacao());
        baixaAutomaticaDetalhe.setTipoMensagem(tipoMensagem);
        baixaAutomaticaDetalhe.setMensagemPagoComSucesso(baixaAutomaticaDetalhe.getBoleto(),
                baixaAutomaticaDetalhe.getPagamento());
        return baixaAutomaticaDetalheService.save(baixaAutomaticaDetalhe, null);
    }

    /**
     * Método que realiza a baixa das parcelas de débito de um determinado
     * boleto com base nas informações do detalhe, aplica o valor a menor no
     * pagamento e atualiza o detalhe do arquivo de baixa
     *
     * @param baixaAutomaticaDetalhe
     *            Detalhe do arquivo de retorno de pagamento
     * @return O Detalhe do arquivo de retorno de pagamento atualizado
     */
    private BaixaAutomaticaDetalhe geraPagamentoAMenor(BaixaAutomaticaDetalhe baixaAutomaticaDetalhe) {

        // Calls createPagamento directly instead of geraPagamento. This path therefore does not
        // run pagarParcelas and does not set the boleto's pago flag.
        Pagamento pagamento = createPagamento(baixaAutomaticaDetalhe);

        PagamentoBoleto pagamentoBoleto = pagamento.getPagamentoBoleto();

        // The debit items are reduced to the amount actually paid (getValorPago), and the payment
        // is flagged pagoAMenor. The saved payment carries the reduced values.
        pagamentoDebitoService.atualizaValorAMenor(pagamentoBoleto.getPagamentosDebito(),
                baixaAutomaticaDetalhe.getValorPago());

        pagamento.setPagoAMenor(TRUE);

        baixaAutomaticaDetalhe.setPagamento(pagamentoRepository.save(pagamento));
        TipoMensagem tipoMensagem = tipoMensagemService.findTipoMensagem(TipoMensagemEnum.PAGO_COM_SUCESSO);
        baixaAutomaticaDetalhe.setSituacao(tipoMensagem.getClassificacao());
        baixaAutomaticaDetalhe.setTipoMensagem(tipoMensagem);
        baixaAutomaticaDetalhe.setMensagemPagoAMenor(baixaAutomaticaDetalhe.getBoleto(),
                baixaAutomaticaDetalhe.getPagamento());
        return baixaAutomaticaDetalheService.save(baixaAutomaticaDetalhe, null);
    }

    public Boolean existePagamentoNaoEstornadoByIdBoleto(Long idBoleto) {
        return pagamentoRepository.existePagamentoNaoEstornadoByIdBoleto(idBoleto);
    }

    /**
     * Método que realiza a baixa automática de um boleto enviado via arquivo de
     * retorno de pagamento
     *
     * @param id
     *            Identificação do detalhe do arquivo
     */
    @Transactional(propagation = REQUIRES_NEW)
    public BaixaAutomaticaDetalhe geraPagamentoBaixaAutomatica(BaixaAutomaticaDetalheId id) {

        // The detail is reloaded by id inside this new transaction rather than passed in as an
        // object.
        BaixaAutomaticaDetalhe baixaAutomaticaDetalhe = baixaAutomaticaDetalheService.findOne(id);

        // SUPER_SIMPLES details may arrive without a boleto, and only then are the debit and
        // boleto generated here. The save replaces the local reference with the returned instance,
        // so later steps work on the saved detail.
        if (TipoArquivoRetornoPagamento.SUPER_SIMPLES.equals(baixaAutomaticaDetalhe.getPagamentoLote().getTipoArquivo())
                && Objects.isNull(baixaAutomaticaDetalhe.getBoleto())) {

            processaPagamentoLoteSuperSimplesService.gerarDebitoEBoleto(baixaAutomaticaDetalhe);

            baixaAutomaticaDetalhe = baixaAutomaticaDetalheService.save(baixaAutomaticaDetalhe, null);
        }

        // SIAFI details always go through debit and boleto generation, whether or not a boleto is
        // already set.
        if (TipoArquivoRetornoPagamento.SIAFI.equals(baixaAutomaticaDetalhe.getPagamentoLote().getTipoArquivo())) {
            processaPagamentoLoteSiafiService.gerarDebitoEBoleto(baixaAutomaticaDetalhe);

            baixaAutomaticaDetalhe = baixaAutomaticaDetalheService.save(baixaAutomaticaDetalhe, null);
        }

        // Runs after the generation steps above, so a freshly generated boleto also gets its
        // surcharges at the detail's payment date before any payment is built from it.
        bloquetoService.calcularAcrescimos(baixaAutomaticaDetalhe.getBoleto(), baixaAutomaticaDetalhe.getDataPagamento(),
                Optional.empty());

        // The message type already stored on the detail, not the amounts, decides which payment
        // variant runs.
        Long idTipoMensagem = baixaAutomaticaDetalhe.getTipoMensagem().getId();

        // Both discount types share the discount path, and BOLETO_PAGO_DUPLICIDADE is handled like
        // BOLETO_VALIDADO. Any other type ends in an EloValidationException without creating a
        // payment.
        switch (fromValue(idTipoMensagem)) {

        case DESCONTO_CONCEDIDO:
        case DESCONTO_CONCEDIDO_AUTOMATICO:
            return geraPagamentoComDesconto(baixaAutomaticaDetalhe);
        case BOLETO_VALIDADO_PAGO_A_MAIOR:
            return geraPagamentoAMaior(baixaAutomaticaDetalhe);
        case AUTORIZADO_PAGO_A_MENOR:
            return geraPagamentoAMenor(baixaAutomaticaDetalhe);
        case BOLETO_PAGO_DUPLICIDADE:
        case BOLETO_VALIDADO:
            return geraPagamentoNormal(baixaAutomaticaDetalhe);
        default:
            throw new EloValidationException("Situação inválida para baixa.");
        }
    }

    /**
     * The composite id is split into entidade, exercicioPagamento and pagamento for the repository
     * query; the two methods below do the same.
     */
    public List<DebitoIdDTO> findIdDebitoItbiListByPagamento(Pagamento pagamento) {
        return pagamentoRepository.findIdDebitoItbiListByPagamento(pagamento.getId().getEntidade(),
                pagamento.getId().getExercicioPagamento(), pagamento.getId().getPagamento());
    }

    public List<DebitoIdDTO> findIdDebitoQuitadoListByPagamento(Pagamento pagamento) {
        return pagamentoRepository.findIdDebitoQuitadoListByPagamento(pagamento.getId().getEntidade(),
                pagamento.getId().getExercicioPagamento(), pagamento.getId().getPagamento());
    }

    public List<Long> findIdDebitoNaoConstituidoByPagamento(Pagamento pagamento) {
        return pagamentoRepository.findIdDebitoNaoConstituidoByPagamento(pagamento.getId().getEntidade(),
                pagamento.getId().getExercicioPagamento(), pagamento.getId().getPagamento());
    }

    /**
     * Loads each not-yet-constituted debit of the payment and marks it constituido. Its accounting
     * date is the payment's movement date, and each debit is saved one by one. An empty id list
     * leaves everything unchanged.
     */
    public void constituirDebitosDoPagamento(Pagamento pagamento) {
        findIdDebitoNaoConstituidoByPagamento(pagamento).stream()
                .map(debitoService::findOne)
                .forEach(
                        debito -> {
                            debito.setConstituido(TRUE);
                            debito.setDataContabilizacao(pagamento.getDataMovimento());
                            debitoService.save(debito);
                        });
    }

    /**
     * Returns the payments linked to the given lote through the repository's findByLoteId lookup.
     */
    public List<Pagamento> buscarPagamentosPorPagamentoLoteId(PagamentoLoteId pagamentoLoteId) {
        return pagamentoRepository.findByLoteId(pagamentoLoteId);
    }
}
