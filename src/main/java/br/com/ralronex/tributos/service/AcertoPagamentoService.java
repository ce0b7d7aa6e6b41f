/*
 * Records payment adjustments: an original payment is settled by new payments generated for a list
 * of unpaid boletos. salvarAcertoPagamento validates the boletos, loads the original payment,
 * opens a manual payment lot, generates the new payments into it, closes the lot and then saves an
 * AcertoPagamento whose items each link the original payment to one new payment. The adjustment's
 * description is built after its first save and also added to every debt installment paid by the
 * original payment. estornoAcerto marks an adjustment as reversed and reverses each new payment
 * through EstornoPagamentoService.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.AcertoPagamento;
import br.com.ralronex.tributos.domain.AcertoPagamentoItem;
import br.com.ralronex.tributos.domain.AcertoPagamentoItemId;
import br.com.ralronex.tributos.domain.Bloqueto;
import br.com.ralronex.tributos.domain.Convenio;
import br.com.ralronex.tributos.domain.Pagamento;
import br.com.ralronex.tributos.domain.PagamentoBoleto;
import br.com.ralronex.tributos.domain.PagamentoId;
import br.com.ralronex.tributos.domain.pagamento.PagamentoLote;
import br.com.ralronex.tributos.domain.pagamento.PagamentoLoteId;
import br.com.ralronex.tributos.domain.pagamento.SituacaoPagamentoLote;
import br.com.ralronex.tributos.domain.pagamento.TipoPagamentoLote;
import br.com.ralronex.tributos.dto.pagamento.AcertoPagamentoNovoDTO;
import br.com.ralronex.tributos.dto.pagamento.AcertoPagamentoResponseDTO;
import br.com.ralronex.tributos.dto.pagamento.EstornoPagamentoDTO;
import br.com.ralronex.tributos.dto.pagamento.EstornoPagamentoItemSelecionadoDTO;
import br.com.ralronex.tributos.repository.AcertoPagamentoRepository;
import br.com.ralronex.tributos.util.UsuarioUtils;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;

import org.springframework.stereotype.Service;

@Service
public class AcertoPagamentoService extends CrudService<AcertoPagamento, Long> {
    private AcertoPagamentoRepository acertoPagamentoRepository;
    private ConvenioService convenioService;
    private PagamentoLoteService pagamentoLoteService;
    private BloquetoService boletoService;
    private PagamentoService pagamentoService;
    private PagamentoLoteManualService pagamentoLoteManualService;
    private DebitoParcelaService debitoParcelaService;
    private EstornoPagamentoService estornoPagamentoService;


    /**
     * Every collaborator arrives through this single constructor, which Spring uses to build the
     * service.
     */
    public AcertoPagamentoService(AcertoPagamentoRepository acertoPagamentoRepository, ConvenioService convenioService, PagamentoLoteService pagamentoLoteService, BloquetoService boletoService, PagamentoService pagamentoService, PagamentoLoteManualService pagamentoLoteManualService, DebitoParcelaService debitoParcelaService, EstornoPagamentoService estornoPagamentoService) {
        this.acertoPagamentoRepository = acertoPagamentoRepository;
        this.convenioService = convenioService;
        this.pagamentoLoteService = pagamentoLoteService;
        this.boletoService = boletoService;
        this.pagamentoService = pagamentoService;
        this.pagamentoLoteManualService = pagamentoLoteManualService;
        this.debitoParcelaService = debitoParcelaService;
        this.estornoPagamentoService = estornoPagamentoService;
    }


    /**
     * All validation (non-empty list, each boleto found and unpaid) runs before the lot is
     * created, so a rejected request writes no lot or payments through this class.
     */
    public AcertoPagamentoResponseDTO salvarAcertoPagamento(AcertoPagamentoNovoDTO novoPagamento) {

        if (novoPagamento.getBoletos().isEmpty()) {
            throw new EloValidationException("Acerto pagamento deve possuir pelo menos um boleto.");
        }
        List<Bloqueto> boletos = validaBoletos(novoPagamento);
        Pagamento pagamentoOrigem = findPagamentoOrigem(novoPagamento);
        PagamentoLote pagamentoLote = createPagamentoLote(novoPagamento);
        List<Pagamento> pagamentosNovos = geraPagamentos(pagamentoLote, boletos);
        // The lot is closed only after the new payments have been generated into it while it was
        // still ABERTO.
        pagamentoLoteService.fecharLote(pagamentoLote);
        AcertoPagamento acertoPagamento = createAcertoPagamento(pagamentoOrigem, pagamentosNovos);

        return AcertoPagamentoResponseDTO.of(acertoPagamento);
    }

    /**
     * Items are numbered from 1 in the order of the new payments, all pointing to the same
     * original payment; three new payments give items with sequence 1, 2 and 3.
     */
    private AcertoPagamento createAcertoPagamento(Pagamento pagamentoOrigem, List<Pagamento> pagamentosNovos) {
        AtomicLong sequencia = new AtomicLong(1);
        AcertoPagamento acertoPagamento = geraAcertoPagamento();

        pagamentosNovos.stream().map(pagamentoNovo -> {
            AcertoPagamentoItemId acertoPagamentoItemId = new AcertoPagamentoItemId();
            acertoPagamentoItemId.setAcertoPagamento(acertoPagamento);
            acertoPagamentoItemId.setSequencia(sequencia.getAndIncrement());

            AcertoPagamentoItem acertoPagamentoItem = new AcertoPagamentoItem();
            acertoPagamentoItem.setPagamentoOrigem(pagamentoOrigem);
            acertoPagamentoItem.setPagamentoNovo(pagamentoNovo);
            acertoPagamentoItem.setId(acertoPagamentoItemId);
            return acertoPagamentoItem;
        }).forEach(acertoPagamento.getAcertoPagamentoItemList()::add);

        // first save assigns the id used in the description
        acertoPagamentoRepository.save(acertoPagamento);
        // The description is built only after the first save because it embeds the adjustment id.
        adicionarDescricaoNoAcerto(pagamentoOrigem.getId(), pagamentosNovos, acertoPagamento);
        // The original payment must have a PagamentoBoleto; when it is null, get() throws
        // NoSuchElementException before any installment is updated.
        var pagamentoDebitos = Optional.ofNullable(pagamentoOrigem.getPagamentoBoleto()).map(PagamentoBoleto::getPagamentosDebito).get();

        pagamentoDebitos.forEach(pagamentoDebito -> {
            // Each debit of the original boleto payment has the adjustment description added to
            // its installment.
            debitoParcelaService.addDescricaoDebitoParcelaPagamento(pagamentoDebito.getId().getDebitoParcelaTributo().getDebitoParcela(), acertoPagamento.getObservacao());
        });

        // The second save stores the description set after the first save.
        return acertoPagamentoRepository.save(acertoPagamento);
    }

    private void adicionarDescricaoNoAcerto(PagamentoId pagamentoId, List<Pagamento> pagamentosNovos, AcertoPagamento acertoPagamento) {
        // Only the first new payment's boleto is named in the description, even when several
        // payments were generated; an empty list makes get() throw NoSuchElementException.
        var bloquetoDestino = pagamentosNovos.stream().findFirst().get().getPagamentoBoleto().getBoleto();
        acertoPagamento.setObservacao(createDescricaoAcertoPagamento(pagamentoId, acertoPagamento, bloquetoDestino));
    }

    /**
     * For adjustment id 10, payment 5/7, boleto 77/7 and user "123" the result is "Pagamento
     * realizado pelo Acerto de Pagamento 10. Baixa do Pagamento 5/7, pelo Boleto 77/7. 123".
     */
    public String createDescricaoAcertoPagamento(PagamentoId pagamentoId, AcertoPagamento acertoPagamento, Bloqueto bloquetoDestino) {
        return String.format("Pagamento realizado pelo Acerto de Pagamento %d. Baixa do Pagamento %d/%d, pelo Boleto %d/%d. %s",
                acertoPagamento.getId(), pagamentoId.getPagamento(), pagamentoId.getExercicioPagamento(), bloquetoDestino.getBloqueto(), bloquetoDestino.getExercicioBloqueto(), acertoPagamento.getUsuario());
    }

    /**
     * Returns a new, unsaved adjustment stamped with the current date-time and the current user
     * from UsuarioUtils.
     */
    public AcertoPagamento geraAcertoPagamento() {
        AcertoPagamento acertoPagamento = new AcertoPagamento();
        acertoPagamento.setDataAcerto(LocalDateTime.now());
        acertoPagamento.setUsuario(UsuarioUtils.getUsuarioAise());

        return acertoPagamento;
    }

    private Pagamento findPagamentoOrigem(AcertoPagamentoNovoDTO novoPagamento) {
        return pagamentoService.findPagamentoById(novoPagamento.getEntidade(), novoPagamento.getExercicio(), novoPagamento.getPagamentoOrigem());
    }

    public List<Pagamento> geraPagamentos(PagamentoLote pagamentoLote, List<Bloqueto> boletos) {
        return pagamentoLoteManualService.geraPagamentos(pagamentoLote, boletos, Boolean.FALSE);
    }

    /**
     * Boletos are checked in request order, and the first missing, paid or partly paid one stops
     * the whole request; a paid boleto 77/7 fails with "Boleto 77/7 pago ou com parcelas pagas.".
     */
    private List<Bloqueto> validaBoletos(AcertoPagamentoNovoDTO acertoPagamento) {
        return acertoPagamento.getBoletos().stream().map(boletoDTO -> {
            Bloqueto boleto = boletoService.findById(boletoDTO.getId()).orElseThrow(() -> new EloValidationException("Boleto não encontrado."));
            if (boleto.getPago() || boleto.validaSeBoletoComParcelaPaga())
                throw new EloValidationException(String.format("Boleto %d/%d pago ou com parcelas pagas.", boleto.getBloqueto(), boleto.getExercicioBloqueto()));
            return boleto;
        }).collect(Collectors.toList());
    }

    /**
     * The convenio must exist; the lot takes entity and exercise from the request, its three dates
     * from the request date-times truncated to dates, and bank and bank account from the convenio,
     * and is saved as an open manual lot.
     */
    private PagamentoLote createPagamentoLote(AcertoPagamentoNovoDTO acertoPagamento) {
        Convenio convenio = convenioService.findById(acertoPagamento.getConvenio()).orElseThrow(() -> new EloValidationException("Convênio não encontrado."));

        PagamentoLoteId id = new PagamentoLoteId();
        id.setEntidade(acertoPagamento.getEntidade());
        id.setExercicio(acertoPagamento.getExercicio());

        PagamentoLote pagamentoLote = new PagamentoLote();
        pagamentoLote.setId(id);
        pagamentoLote.setDataMovimento(acertoPagamento.getDataMovimento().toLocalDate());
        pagamentoLote.setDataCredito(acertoPagamento.getDataCredito().toLocalDate());
        pagamentoLote.setDataLote(acertoPagamento.getDataLote().toLocalDate());
        pagamentoLote.setSituacao(SituacaoPagamentoLote.ABERTO);
        pagamentoLote.setTipo(TipoPagamentoLote.MANUAL);
        pagamentoLote.setConvenio(convenio);
        pagamentoLote.setContaBancaria(convenio.getContaBancaria());
        pagamentoLote.setBanco(convenio.getBanco());

        return pagamentoLoteService.save(pagamentoLote, null);
    }


    /**
     * A missing id or an adjustment already reversed throws EloValidationException before any
     * payment is touched.
     */
    public AcertoPagamento estornoAcerto(Long id) {
        AcertoPagamento acertoPagamento = acertoPagamentoRepository.findById(id).orElseThrow(() -> new EloValidationException(String.format("Acerto de Pagamento %d não encontrado.", id)));
        // A null estornado flag counts as not reversed.
        if (Boolean.TRUE.equals(acertoPagamento.getEstornado())) {
            throw new EloValidationException("O acerto de pagamento já foi estornado.");
        }
        acertoPagamento.setEstornado(Boolean.TRUE);

        acertoPagamento.getAcertoPagamentoItemList().forEach(item -> {
            // One reversal request is built per item, naming only that item's new payment and
            // dated today.
            EstornoPagamentoDTO estornoPagamentoDTO = new EstornoPagamentoDTO();
            estornoPagamentoDTO.setTodosSelecionados(Boolean.FALSE);

            EstornoPagamentoItemSelecionadoDTO itemSelecionado = new EstornoPagamentoItemSelecionadoDTO();
            itemSelecionado.setExercicio(item.getPagamentoNovo().getId().getExercicioPagamento());
            itemSelecionado.setPagamento(item.getPagamentoNovo().getId().getPagamento());

            estornoPagamentoDTO.setSelecionados(estornoPagamentoDTO.getSelecionados());
            estornoPagamentoDTO.getSelecionados().add(itemSelecionado);
            estornoPagamentoDTO.setData(LocalDate.now());
            estornoPagamentoDTO.setMotivoEstorno(estornoPagamentoDTO.getMotivoEstorno());

            estornoPagamentoService.estornarPagamento(estornoPagamentoDTO);
        });

        // The reversed flag set above is persisted only here, after every item's payment has been
        // reversed.
        return acertoPagamentoRepository.save(acertoPagamento);
    }
}
