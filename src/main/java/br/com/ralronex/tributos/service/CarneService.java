/*
 * Builds carnês for a tax debit: it collects the debit's open parcelas, asks GeraBoletoService for
 * boletos once per forma de pagamento and attaches the returned boletos to a saved Carne; it also
 * deletes a carnê by key. geraCarne works from a DebitoCarneDTO, and geraCarnePorFormaPagamento
 * wraps a single forma de pagamento into one. geraCarneCalculo works from a CalculoCadastro and
 * records success or failure on it instead of throwing. In both paths the Carne is saved before
 * boletos are generated and saved again afterwards, through a private save that fills a missing
 * date, user, number and barcode. Parcelas of a PARCELADO forma are included only while they are
 * not past due.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.service.support.ReadOnlyService;
import br.com.ralronex.tributos.calculo.domain.CalculoCadastro;
import br.com.ralronex.tributos.domain.Carne;
import br.com.ralronex.tributos.domain.CarneId;
import br.com.ralronex.tributos.domain.Debito;
import br.com.ralronex.tributos.domain.DebitoParcela;
import br.com.ralronex.tributos.domain.FormaPagamento;
import br.com.ralronex.tributos.domain.OrigemEmissao;
import br.com.ralronex.tributos.domain.TipoBloqueto;
import br.com.ralronex.tributos.domain.TipoFormaPagamento;
import br.com.ralronex.tributos.dto.CarneDTO;
import br.com.ralronex.tributos.dto.DebitoAgrupadoPorFormaPagamentoDTO;
import br.com.ralronex.tributos.dto.DebitoCarneDTO;
import br.com.ralronex.tributos.dto.DebitoParcelaDTO;
import br.com.ralronex.tributos.dto.GeraBoletoDTO;
import br.com.ralronex.tributos.enums.SituacaoCarne;
import br.com.ralronex.tributos.repository.CarneRepository;
import br.com.ralronex.tributos.security.SecurityUtils;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

import lombok.extern.slf4j.Slf4j;

import org.junit.Assert;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Extends ReadOnlyService, yet writes here go straight to carneRepository through the private
 * save.
 */
@Slf4j
@Service
public class CarneService extends ReadOnlyService<Carne, CarneId> {

    private final CarneRepository carneRepository;
    /**
     * Supplies the open parcelas for geraCarne; geraCarneCalculo reads its parcelas from the
     * Debito instead.
     */
    private final DebitoParcelaService debitoParcelaService;
    /**
     * Produces the boletos attached to the carnê, with one call per forma de pagamento.
     */
    private final GeraBoletoService geraBoletoService;

    public CarneService(
            CarneRepository carneRepository,
            GeraBoletoService geraBoletoService,
            DebitoParcelaService debitoParcelaService
    ) {
        this.carneRepository = carneRepository;
        this.geraBoletoService = geraBoletoService;
        this.debitoParcelaService = debitoParcelaService;
    }

    /**
     * Loads the open parcelas of the debit keyed by entidade, exercício, tipo de cadastro,
     * cadastro geral, dívida and subdívida, then saves the carnê. It then builds one boleto
     * request per forma de pagamento in the DTO, attaches the returned boletos and returns the
     * carnê with its boletos after a second save.
     */
    @Transactional
    public CarneDTO geraCarne(DebitoCarneDTO debitoCarne) {
        List<DebitoParcela> parcelas = debitoParcelaService.findByDebitoAndAberto(
                debitoCarne.getEntidade(),
                debitoCarne.getExercicio(),
                debitoCarne.getTipoCadastro(),
                debitoCarne.getCadastroGeral(),
                debitoCarne.getDivida(),
                debitoCarne.getSubDivida()
        );

        // JUnit's assertFalse throws AssertionError when no open parcela is found, so the method
        // stops before anything is saved, and Spring rolls the transaction back for errors.
        Assert.assertFalse("Não foram encontrados os débitos para a geração do carnê", parcelas.isEmpty());

        // This first save happens before any boleto exists. geraBoletoEAdicionaNoCarne reads the
        // exercício from this carnê's id, so the save must come before the loop.
        Carne carneSavedSemNumero = save(debitoCarne.toEntity());

        // Every forma de pagamento walks the same parcelas list, but each builds its own filtered
        // list and makes its own boleto call.
        debitoCarne.getFormasPagamento().forEach(formaPagamento -> {
            List<DebitoParcelaDTO> debitosBoletoFormaPagamento = new ArrayList<>();

            for (DebitoParcela debitoParcela : parcelas) {

                // For a PARCELADO forma, parcelas past their due date are skipped, while other
                // formas take every open parcela. Example: a parcela due today gives compareTo 0
                // and is kept; one due yesterday gives 1 and is skipped.
                if (formaPagamento.getTipoFormaPagamento().equals(TipoFormaPagamento.PARCELADO.getValue()) &&
                        !isFormaPagamentoParceladoAndNaoVencido(formaPagamento.getTipoFormaPagamento(), debitoParcela)) {
                    continue;
                }

                DebitoParcelaDTO debitoParcelaDTO = DebitoParcelaDTO.convertBoleto(debitoParcela, debitoCarne.getIdDebito());
                debitosBoletoFormaPagamento.add(debitoParcelaDTO);
            }
            // Unlike geraCarneCalculo, this call is made even when the filtered list is empty, and
            // somenteDebitosConstituidos is passed as TRUE.
            geraBoletoEAdicionaNoCarne(carneSavedSemNumero, debitosBoletoFormaPagamento, formaPagamento.getFormaPagamento(), formaPagamento.getTipoFormaPagamento(), Boolean.TRUE);
        });
        getEm().flush();

        // The second save applies the fill-in rules again, so numero and codigo de barras are set
        // here if the id's carnê number became non-null after the first save.
        return CarneDTO.fromWithBoletos(save(carneSavedSemNumero));
    }

    /**
     * True only for a PARCELADO tipo whose parcela is due today or later; the caller has already
     * checked the tipo, so in practice only the date decides.
     */
    private boolean isFormaPagamentoParceladoAndNaoVencido(String tipoFormaPagamento, DebitoParcela debitoParcela) {
        return TipoFormaPagamento.PARCELADO.getValue().equals(tipoFormaPagamento) &&
                LocalDate.now().compareTo(debitoParcela.getDataVencimento()) <= 0;
    }

    /**
     * Builds a GeraBoletoDTO marked with AISE origin and carnê printing, taking the exercício from
     * the carnê id, and appends every returned boleto to the carnê.
     */
    private void geraBoletoEAdicionaNoCarne(Carne carne, List<DebitoParcelaDTO> debitosBoleto,
                                            Long formaPagamento, String tipoFormaPagamento, Boolean somenteDebitosConstituidos) {
        GeraBoletoDTO geraBoletoDTO = new GeraBoletoDTO();
        geraBoletoDTO.setOrigemEmissao(OrigemEmissao.AISE);
        // fromValue maps the tipo string; geraCarneCalculo passes the enum's getValue(), so both
        // paths supply the same string form.
        geraBoletoDTO.setTipoBoleto(TipoBloqueto.fromValue(tipoFormaPagamento));
        geraBoletoDTO.setDebitos(debitosBoleto);
        geraBoletoDTO.setExercicio(carne.getId().getExercicio());
        geraBoletoDTO.setImpressaoCarne(Boolean.TRUE);

        geraBoletoService.geraBoletoCarneCalculo(geraBoletoDTO, formaPagamento, somenteDebitosConstituidos).forEach(carne::addBoleto);
    }

    /**
     * Fills only fields that are still null, so repeated saves keep earlier values; numero and
     * codigo de barras wait until the id carries a carnê number.
     */
    private Carne save(Carne carne) {
        if (Objects.isNull(carne.getData())) {
            carne.setData(LocalDate.now());
        }
        if (Objects.isNull(carne.getUsuario())) {
            carne.setUsuario(SecurityUtils.getUserAise());
        }
        if (Objects.isNull(carne.getNumero()) && Objects.nonNull(carne.getId().getCarne())) {
            carne.setNumero(carne.getId().getCarne());
        }
        // Example: entidade 7, exercício 15 and carnê 123 give 07001500000123. The format widths
        // are minimums, so larger values make the string longer rather than being cut.
        if (Objects.isNull(carne.getCodigoBarras()) && Objects.nonNull(carne.getId().getCarne())) {
            // entidade (2 digitos) + exercicio (4 digitos) + numero do carne (8 digitos)
            carne.setCodigoBarras(String.format("%02d%04d%08d",
                    carne.getId().getEntidade(), carne.getId().getExercicio(), carne.getId().getCarne()));
        }
        return carneRepository.save(carne);
    }

    /**
     * Copies the debit key fields from params into a DebitoCarneDTO and then runs geraCarne inside
     * the same transaction.
     */
    @Transactional
    public CarneDTO geraCarnePorFormaPagamento(DebitoAgrupadoPorFormaPagamentoDTO params) {
        DebitoCarneDTO debitoCarneDTO = new DebitoCarneDTO();
        debitoCarneDTO.setIdDebito(params.getIdDebito());
        debitoCarneDTO.setEntidade(params.getEntidade());
        debitoCarneDTO.setExercicio(params.getExercicio());
        debitoCarneDTO.setTipoCadastro(params.getTipoCadastro());
        debitoCarneDTO.setCadastroGeral(params.getCadastroGeral());
        debitoCarneDTO.setDivida(params.getDivida());
        debitoCarneDTO.setSubDivida(params.getSubDivida());

        // params itself is the only forma de pagamento, so its forma and tipo drive boleto
        // generation; singletonList is immutable, so geraCarne must not add to it.
        debitoCarneDTO.setFormasPagamento(Collections.singletonList(params));

        return geraCarne(debitoCarneDTO);
    }

    /**
     * Builds the carnê for one cadastro of a cálculo lote. Any exception sets situação ERRO and
     * stores its message on calculoCadastro, and the method then returns null, so callers must
     * check for null.
     */
    @Transactional
    public CarneDTO geraCarneCalculo(CalculoCadastro calculoCadastro, Long calculoLoteImpressaoOrdem) {
        try {
            Debito debito = calculoCadastro.getDebito();
            // The carnê exercício comes from the cálculo, not from the debit, and createCarne
            // leaves the carnê number unset.
            Carne carneSavedSemNumero = save(createCarne(debito, calculoCadastro.getCalculo().getExercicio()));

            // Uses only formas configured for the same dívida as the debit, emitted in
            // ordemEmissao order, with formas that have no order placed last.
            calculoCadastro.getCalculo()
                    .getFormasPagamento()
                    .stream()
                    .filter(calculoFormasPagamento -> calculoFormasPagamento.getDividaFormaPagamento().getDivida().equals(debito.getDivida()))
                    .sorted(Comparator.comparing(calculoFormasPagamento ->
                                    calculoFormasPagamento.getDividaFormaPagamento().getFormaPagamento().getOrdemEmissao(),
                            Comparator.nullsLast(Comparator.naturalOrder())))
                    .forEach(calculoFormaPagamento -> {
                        FormaPagamento formaPagamento = calculoFormaPagamento.getDividaFormaPagamento().getFormaPagamento();
                        List<DebitoParcelaDTO> debitosBoletoFormaPagamento = new ArrayList<>();
                        for (DebitoParcela debitoParcela : debito.getParcelas()) {
                            // Parcelas that are not open are skipped and only logged.
                            if (!debitoParcela.getSituacaoDebito().isAberto()) {
                                log.debug("Tentando gerar boleto para parcela não aberta. Parcela {}", debitoParcela.getId());
                                continue;
                            }
                            // For PARCELADO, the parcela must be due today or later, and its
                            // number must fall within the cálculo's quantidadeParcelas.
                            if (formaPagamento.getTipoFormaPagamento().equals(TipoFormaPagamento.PARCELADO) &&
                                    !validaFormaPagamentoAndParcela(formaPagamento, debitoParcela, calculoFormaPagamento.getQuantidadeParcelas())) {
                                continue;
                            }

                            DebitoParcelaDTO debitoParcelaDTO = DebitoParcelaDTO.convertBoleto(debitoParcela, debito.getId());
                            debitosBoletoFormaPagamento.add(debitoParcelaDTO);
                        }

                        // A forma with no eligible parcela makes no boleto call; here
                        // somenteDebitosConstituidos is passed as FALSE.
                        if (!debitosBoletoFormaPagamento.isEmpty()) {
                            geraBoletoEAdicionaNoCarne(carneSavedSemNumero, debitosBoletoFormaPagamento, formaPagamento.getId(),
                                    formaPagamento.getTipoFormaPagamento().getValue(), Boolean.FALSE);
                        }
                    });

            // When no forma produced a boleto, this exception is caught below and becomes the ERRO
            // message on the cadastro.
            if (carneSavedSemNumero.getBoletos().isEmpty()) {
                throw new EloValidationException(String
                        .format("Não foi possível gerar o carnê do lote: %d, cadastro: %d - %d. Verifique a situação das parcelas do débito e as formas de pagamento configuradas.",
                                calculoLoteImpressaoOrdem,
                                calculoCadastro.getCadastro().getTipoCadastro().getValue(),
                                calculoCadastro.getCadastro().getCadastroGeral()));
            }

            // GERADO is set and any earlier error is cleared only after the final save succeeds.
            var dto = CarneDTO.from(save(carneSavedSemNumero));
            calculoCadastro.setSituacaoCarne(SituacaoCarne.GERADO);
            calculoCadastro.setErroEmissaoBoleto(null);
            return dto;
        } catch (Exception ex) {
            calculoCadastro.setSituacaoCarne(SituacaoCarne.ERRO);
            calculoCadastro.setErroEmissaoBoleto(ex.getMessage());
            log.error("Erro ao gerar o carnê: ", ex);
        }
        return null;
    }

    /**
     * Returns true when the tipo is PARCELADO, the parcela is due today or later, and its number
     * is at most quantidadeParcelas, where null means no limit. Example: with quantidade 3,
     * parcela 4 not yet due gives false, while parcela 3 gives true.
     */
    private boolean validaFormaPagamentoAndParcela(FormaPagamento formaPagamento, DebitoParcela debitoParcela, Long quantidadeParcelas) {
        log.debug("Validando parcela para emitir boleto. Parcela: {}, dataVencimento, {} formaPagamento: {}, quantidadeParcelas: {}",
                debitoParcela.getIdDebitoParcela(),
                debitoParcela.getDataVencimento(),
                formaPagamento.getId(),
                quantidadeParcelas);
        boolean formaPagamentoParcelada = TipoFormaPagamento.PARCELADO.equals(formaPagamento.getTipoFormaPagamento());
        boolean parcelaNaoVencida = LocalDate.now().compareTo(debitoParcela.getDataVencimento()) <= 0;
        boolean parcelaMenorQueQuantidadeParcelas = Objects.isNull(quantidadeParcelas) ||
                debitoParcela.getId().getParcela() <= quantidadeParcelas;
        log.debug("Resultado da validação: Forma de Pagamento parcelada: {}, Parcela não vencida: {}, parcela Menor que a quantidade:{} ",
                formaPagamentoParcelada, parcelaNaoVencida, parcelaMenorQueQuantidadeParcelas);
        return formaPagamentoParcelada && parcelaNaoVencida && parcelaMenorQueQuantidadeParcelas;
    }

    /**
     * The key holds only entidade and exercício; the carnê number part of the id stays null.
     */
    private Carne createCarne(Debito debito, Long exercicioCarne) {
        CarneId id = new CarneId();
        id.setEntidade(debito.getEntidade());
        id.setExercicio(exercicioCarne);

        Carne carne = new Carne();
        carne.setId(id);
        carne.setTipoCadastro(debito.getTipoCadastro());
        carne.setCadastroGeral(debito.getCadastroGeralId());
        return carne;
    }

    public void deleteCarne(Long entidade, Long exercicio, Long numeroCarne) {
        CarneId carneId = new CarneId(entidade, exercicio, numeroCarne);
        Carne carne = carneRepository.findById(carneId).orElseThrow(() ->
                new EloValidationException(String.format("Não encontrado carne %d no exercicio %d para entidade %d.",
                        numeroCarne, exercicio, entidade))
        );
        carneRepository.delete(carne);
    }
}
