/*
 * Generates tax debits (Debito) and persists them through DebitoService, from three sources: a
 * manual request, a manual ISS request that may add a parcel to an existing debit, and a
 * calculation result (CalculoCadastro). Each path fills in the same parts in turn: subdivida,
 * forma de correção, divida, parcels and their tributos, and parcel situação. Each debit is
 * checked with validaGeracaoDebitoManual before the save on the manual paths. gerarParcelas is a
 * pure helper that spreads a tax total over a number of monthly parcels without touching the
 * database. The service keeps no mutable state; everything it needs comes from the injected
 * services and the current security context.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.enumerable.common.ModuloEnum;
import br.com.ralronex.tributos.calculo.domain.CalculoCadastro;
import br.com.ralronex.tributos.domain.CadastroGeral;
import br.com.ralronex.tributos.domain.Debito;
import br.com.ralronex.tributos.domain.DebitoObservacao;
import br.com.ralronex.tributos.domain.DebitoObservacaoId;
import br.com.ralronex.tributos.domain.DebitoParcela;
import br.com.ralronex.tributos.domain.DebitoParcelaId;
import br.com.ralronex.tributos.domain.DebitoTributo;
import br.com.ralronex.tributos.domain.DebitoTributoId;
import br.com.ralronex.tributos.domain.DebitoTributoIsencao;
import br.com.ralronex.tributos.domain.DebitoTributoIsencaoId;
import br.com.ralronex.tributos.domain.Divida;
import br.com.ralronex.tributos.domain.DividaGrupoVencimento;
import br.com.ralronex.tributos.domain.DividaGrupoVencimentoParcela;
import br.com.ralronex.tributos.domain.FormaCorrecao;
import br.com.ralronex.tributos.domain.ParametroEntidadeExercicio;
import br.com.ralronex.tributos.domain.ParametroEntidadeExercicioEnum;
import br.com.ralronex.tributos.domain.SituacaoParcela;
import br.com.ralronex.tributos.domain.TipoCadastro;
import br.com.ralronex.tributos.dto.DebitoIdDTO;
import br.com.ralronex.tributos.dto.DebitoManualDTO;
import br.com.ralronex.tributos.dto.DebitoManualIssDTO;
import br.com.ralronex.tributos.dto.DebitoManualParcelaDTO;
import br.com.ralronex.tributos.dto.GerarParcelasDebitoDTO;
import br.com.ralronex.tributos.dto.SituacaoLegal;
import br.com.ralronex.tributos.params.NextSubdividaValueParams;
import br.com.ralronex.tributos.security.SecurityUtils;
import br.com.ralronex.tributos.service.exception.GeracaoDebitoManualException;
import br.com.ralronex.tributos.util.CalculoUtils;
import br.com.ralronex.tributos.util.CalculoValoresConstants;

import io.jsonwebtoken.lang.Assert;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class GeraDebitoService {

    private final CadastroGeralService cadastroGeralService;
    private final ContextService contextService;
    private final DividaService dividaService;
    private final FormaCorrecaoService formaCorrecaoService;
    private final DebitoService debitoService;
    private final SituacaoParcelaService situacaoParcelaService;
    private final DebitoParcelaService debitoParcelaService;
    private final DebitoParcelaTributoService debitoParcelaTributoService;
    private final PermissoesDividaService permissoesDividaService;
    private final ParametroEntidadeExercicioService parametroentidadeExerciciService;
    private final ValidaDataMovimentacaoService validaDataMovimentacaoService;

    /**
     * All collaborators arrive through the constructor, which Spring uses for injection; none of
     * them is replaced afterwards, so every method can rely on them being set.
     */
    public GeraDebitoService(CadastroGeralService cadastroGeralService, ContextService contextService,
            DividaService dividaService, FormaCorrecaoService formaCorrecaoService, DebitoService debitoService,
            SituacaoParcelaService situacaoParcelaService, DebitoParcelaService debitoParcelaService,
            DebitoParcelaTributoService debitoParcelaTributoService, PermissoesDividaService permissoesDividaService,
            ParametroEntidadeExercicioService parametroentidadeExerciciService,
            ValidaDataMovimentacaoService validaDataMovimentacaoService) {
        this.cadastroGeralService = cadastroGeralService;
        this.contextService = contextService;
        this.dividaService = dividaService;
        this.formaCorrecaoService = formaCorrecaoService;
        this.debitoService = debitoService;
        this.situacaoParcelaService = situacaoParcelaService;
        this.debitoParcelaService = debitoParcelaService;
        this.debitoParcelaTributoService = debitoParcelaTributoService;
        this.permissoesDividaService = permissoesDividaService;
        this.parametroentidadeExerciciService = parametroentidadeExerciciService;
        this.validaDataMovimentacaoService = validaDataMovimentacaoService;
    }

    @Transactional
    public DebitoIdDTO geraDebitoManual(DebitoManualDTO debitoManualDTO) {
        final Long entidadePrincipal = this.contextService.getEntidadePrincipal();
        this.validaDataMovimentacaoService.validaMesEDia(entidadePrincipal, debitoManualDTO.getDataLancamento());
        final Debito debito = debitoManualDTO.toEntity(entidadePrincipal, SecurityUtils.getUserAise());

        // A subdivida sent by the caller is kept; only a missing one is drawn from the next value
        // DebitoService supplies for the DTO's key.
        if (Objects.isNull(debito.getSubDivida())) {
            debito.setSubDivida(this.getNextSubdivida(NextSubdividaValueParams.of(debitoManualDTO)));
        }

        debito.setDataPrimeiraParcela();
        debito.setDataInclusao(LocalDate.now());
        debito.setChildrenId();
        // The parcel count is the number of parcels in the request, so an empty parcel list gives
        // a debit with zero parcels.
        debito.setNumeroParcela(Long.valueOf(debitoManualDTO.getParcelas().size()));
        debito.setUsuario(SecurityUtils.getUserAise());

        // Without an explicit forma de correção, the default for the divida, entidade and
        // exercício is used; an id that does not exist aborts the whole request rather than
        // falling back to the default.
        if (Objects.isNull(debitoManualDTO.getFormaCorrecao())) {
            debito.setFormaCorrecao(this.formaCorrecaoService.getFormaCorrecaoPadrao(debitoManualDTO.getDivida(),
                    entidadePrincipal, debitoManualDTO.getExercicio()));
        } else {
            debito.setFormaCorrecao(this.formaCorrecaoService.findById(debitoManualDTO.getFormaCorrecao())
                    .orElseThrow(() -> GeracaoDebitoManualException.formaCorrecaoNotFound(debitoManualDTO.getFormaCorrecao())));
        }

        // The divida is looked up by the debit's guiaRecolhimento, so that field must already hold
        // the divida code after toEntity.
        final Divida divida = this.dividaService.findByEntidadeAndExercicioAndDivida(debito.getEntidade(), debito.getExercicio(), debito.getGuiaRecolhimento())
                .orElseThrow(() -> GeracaoDebitoManualException.dividaNotFound(debito.getEntidade(), debito.getExercicio(), debito.getGuiaRecolhimento()));

        debito.setConstituido(divida.isConstituido());
        // Whether parcels with a zero value are accepted depends on the divida's own setting. The
        // calculation path below always passes TRUE instead.
        debito.generateDebitoParcelaTributo(divida.getPermiteLancarValorZero());
        // Situação is recomputed from each parcel's current situação and its total. It must come
        // after generateDebitoParcelaTributo, which fills in the parcel tributos behind
        // getValorTotal.
        debito.getParcelas().forEach(debitoParcela ->
            debitoParcela.setSituacaoDebito(this.situacaoParcelaService.getSituacaoParcelaNovoDebito(debitoParcela.getSituacaoDebito(), debitoParcela.getValorTotal()))
        );

        // Validation runs after all derived fields are set and before the save, so a failed check
        // leaves nothing persisted.
        this.validaDebitoManual(debito, divida, debitoManualDTO.getValidaPermissaoDivida());
        final Debito savedDebito = this.debitoService.save(debito);
        return DebitoIdDTO.of(savedDebito.getId(), savedDebito.getEntidade(), savedDebito.getExercicio(), savedDebito.getTipoCadastro(),
                savedDebito.getCadastroGeralId(), divida.getDivida(), savedDebito.getSubDivida());
    }

    @Transactional
    public List<Debito> geraDebitoManualIss(DebitoManualIssDTO debitoManualIssDTO) {
        final Long entidade = this.contextService.getEntidadePrincipal();
        this.validaDataMovimentacaoService.validaMesEDia(entidade, debitoManualIssDTO.getDataLancamento());

        // Only a FALSE answer is rejected; a null answer from permiteEmissaoDebitoISS lets the
        // request through.
        if (Boolean.FALSE.equals(debitoManualIssDTO.getTipoCadastro().permiteEmissaoDebitoISS())) {
            throw GeracaoDebitoManualException.tipoCadastroInvalido(debitoManualIssDTO.getTipoCadastro());
        }

        final Divida divida = this.dividaService.findByEntidadeAndExercicioAndDivida(entidade, debitoManualIssDTO.getExercicio(), debitoManualIssDTO.getDivida())
                .orElseThrow(() -> GeracaoDebitoManualException.dividaNotFound(entidade, debitoManualIssDTO.getExercicio(), debitoManualIssDTO.getDivida()));

        final FormaCorrecao formaCorrecao;
        if (Objects.isNull(debitoManualIssDTO.getFormaCorrecao())) {
            // The default forma de correção is resolved once here and shared by every new debit
            // built below; merged debits keep their own.
            formaCorrecao = this.formaCorrecaoService.getFormaCorrecaoPadrao(debitoManualIssDTO.getDivida(), this.contextService.getEntidadePrincipal(), debitoManualIssDTO.getExercicio());
        } else {
            formaCorrecao = this.formaCorrecaoService.findById(debitoManualIssDTO.getFormaCorrecao())
                    .orElseThrow(() -> GeracaoDebitoManualException.formaCorrecaoNotFound(debitoManualIssDTO.getFormaCorrecao()));
        }

        // The cadastro must exist before any entity is built, so a missing cadastro fails the
        // request with nothing saved.
        final Optional<CadastroGeral> cadastroGeral = this.cadastroGeralService.findByTipoCadastroAndCadastroGeral(TipoCadastro.fromValue(debitoManualIssDTO.getTipoCadastro().getValue()), debitoManualIssDTO.getCadastroGeral());
        if (!cadastroGeral.isPresent()) {
            throw GeracaoDebitoManualException.cadastroNotFound(debitoManualIssDTO.getTipoCadastro().getValue(), debitoManualIssDTO.getCadastroGeral());
        }

        List<Debito> debitosGerados = debitoManualIssDTO.toEntity(entidade, SecurityUtils.getUserAise());

        // Each element is saved inside the map step, so all saves share this method's transaction
        // and a failure on a later element rolls back the earlier ones.
        return debitosGerados.stream()
                .map(debitoGerado -> {

                    // The match uses the divida code from the request, not from the generated
                    // debit, together with the generated debit's exercício, tipo, cadastro and
                    // subdivida.
                    final Optional<Debito> match = this.debitoService.findByCompositeKey(entidade,
                            debitoGerado.getExercicio(),
                            debitoGerado.getTipoCadastro(),
                            debitoGerado.getCadastroGeralId(),
                            debitoManualIssDTO.getDivida(),
                            debitoGerado.getSubDivida());

                    // Only the first parcel of a generated debit is carried into an existing
                    // match; a generated debit with no parcels would fail on get(0).
                    Debito debito = match
                            .map(debitoMatch -> this.addParcelaDebitoISS(debitoMatch, debitoManualIssDTO, debitoGerado.getParcelas().get(0)))
                            .orElseGet(() -> this.setAttributesDebitoISS(debitoGerado, formaCorrecao, divida));

                    this.debitoService.save(debito);
                    return debito;
                }).collect(Collectors.toList());
    }

    /**
     * Appends one new parcel to an already persisted ISS debit and adds that parcel's amounts to
     * the matching tributo. The tributo named in the request must already exist on the debit, or
     * the request fails.
     */
    private Debito addParcelaDebitoISS(Debito debito, DebitoManualIssDTO debitoManualIssDTO, DebitoParcela debitoParcela) {
        // The parcel number is the subdivida minus this offset
        final Long subDividaIssHomologado = 100L;
        final String tributoId = debitoManualIssDTO.getTributo().getId().getTributo();
        final DebitoTributo tributo = debito.getDebitoTributoByTributo(tributoId)
                .orElseThrow(() -> GeracaoDebitoManualException.tributoNaoExisteNoDebito(tributoId, debito));

        final DebitoManualParcelaDTO parcelaDTO;
        // With automatic write-off the first parcel of the request supplies the amounts. Otherwise
        // the parcel is chosen by number; for example, a subdivida of 103 selects request parcel
        // 3, and a missing parcel 3 aborts.
        if (Boolean.TRUE.equals(debitoManualIssDTO.getBaixaAutomatica())) {
            parcelaDTO = debitoManualIssDTO.getParcelas().get(0);
        }
        else {
            parcelaDTO = debitoManualIssDTO.getParcelaByNumeroParcela(debito.getSubDivida() - subDividaIssHomologado)
                    .orElseThrow(() -> GeracaoDebitoManualException.parcelaNotFound(debito.getSubDivida() - subDividaIssHomologado));
        }

        // Base and value are accumulated onto the tributo's existing totals, not replaced. For
        // example, a base of 1000 plus a new 500 becomes 1500.
        tributo.setValorBaseCalculo(tributo.getValorBaseCalculo().add(parcelaDTO.getValorBaseCalculo()));
        tributo.setValorTributo(tributo.getValorTributo().add(parcelaDTO.getValor()));

        // The parcel is bound to the debit first, so its id takes the debit's key before its
        // situação is derived and it is saved.
        debitoParcela.setDebitoAndUpdateIdParcela(debito);
        debitoParcela.setSituacaoDebito(this.situacaoParcelaService.getSituacaoParcelaNovoDebito(debitoParcela.getSituacaoDebito(), debitoParcela.getValorTotal()));

        // The parcel and its tributos are saved here directly, before the debit itself is saved by
        // the caller.
        this.debitoParcelaService.save(debitoParcela, null);
        this.debitoParcelaTributoService.saveAll(debitoParcela.getTributos());

        debito.getParcelas().add(debitoParcela);
        // The parcel count is kept in step with the list by adding one, instead of being
        // recounted.
        debito.setNumeroParcela(debito.getNumeroParcela() + 1);

        debito.validaGeracaoDebitoManual(debito.getDivida());

        // Observations are optional. When present, they are appended to the debit's existing ones,
        // and setObservacoesId runs only after all of them have been added.
        if (Objects.nonNull(debitoManualIssDTO.getObservacoes())) {
            debitoManualIssDTO.getObservacoes().stream()
                    .map(observacao -> observacao.toEntity(SecurityUtils.getUserAise()))
                    .forEach(debito.getObservacoes()::add);
            debito.setObservacoesId();
        }

        return debito;
    }

    /**
     * Completes a newly generated ISS debit with user, forma de correção, constituído flag and
     * divida. It then derives parcel situações and sets child ids before validating, so the check
     * sees the final children.
     */
    private Debito setAttributesDebitoISS(Debito debito, FormaCorrecao formaCorrecao, Divida divida) {
        debito.setUsuario(SecurityUtils.getUserAise());
        debito.setFormaCorrecao(formaCorrecao);
        debito.setConstituido(divida.isConstituido());
        debito.setDivida(divida);
        debito.getParcelas().forEach(debitoParcela ->
                debitoParcela.setSituacaoDebito(situacaoParcelaService.getSituacaoParcelaNovoDebito(debitoParcela.getSituacaoDebito(), debitoParcela.getValorTotal()))
        );

        debito.setChildrenId();
        debito.validaGeracaoDebitoManual(divida);

        return debito;
    }

    /**
     * Shared checks for the manual path: the cadastro must exist, the user's permission on the
     * divida is checked only when the flag is TRUE (null skips it), and the debit's own rules are
     * checked last.
     */
    private void validaDebitoManual(Debito debito, Divida divida, Boolean validaPermissaoDivida) {
        final Optional<CadastroGeral> cadastroGeral = this.cadastroGeralService.findByTipoCadastroAndCadastroGeral(TipoCadastro.fromValue(debito.getTipoCadastro()), debito.getCadastroGeralId());
        if (!cadastroGeral.isPresent()) {
            throw GeracaoDebitoManualException.cadastroNotFound(debito.getTipoCadastro(), debito.getCadastroGeralId());
        }

        if (Boolean.TRUE.equals(validaPermissaoDivida)) {
            this.permissoesDividaService.validaPermissaoDividaByUsuario(divida.getEntidade(), divida.getExercicio(), divida.getDivida());
        }

        debito.validaGeracaoDebitoManual(divida);
    }

    /**
     * Splits the net total of the given tributos into the requested number of monthly parcels.
     * Nothing is persisted, and a quantity of zero returns an empty list.
     */
    public List<DebitoManualParcelaDTO> gerarParcelas(GerarParcelasDebitoDTO gerarParcelasDebitoDTO) {
        List<DebitoManualParcelaDTO> parcelas = new ArrayList<>();
        // The net total is each tributo's value minus its renúncia, summed. For example, 60 minus
        // 10 plus 50 minus 0 gives 100.
        final BigDecimal valorTributo = gerarParcelasDebitoDTO.getTributos().stream()
                .map(tributo -> tributo.getValorTributo().subtract(tributo.getValorRenuncia()))
                .reduce(BigDecimal.ZERO, BigDecimal::add);

        // getQuantidadeParcelas is unboxed on every pass, so a null quantity throws
        // NullPointerException.
        for (int indice = 0; indice < gerarParcelasDebitoDTO.getQuantidadeParcelas(); indice++) {
            DebitoManualParcelaDTO parcela = new DebitoManualParcelaDTO();
            parcela.setSituacao(1L);

            final BigDecimal valorParcela;
            // Only the first parcel uses divideESomaValorDiferenca; every later parcel uses
            // divideETruncaValor. Both receive the same total, count and number of decimal places.
            if (indice == 0) {
                valorParcela = CalculoUtils.divideESomaValorDiferenca(valorTributo, gerarParcelasDebitoDTO.getQuantidadeParcelas().intValue(), CalculoValoresConstants.QUANTIDADE_CASAS_DECIMAIS);
            } else {
                valorParcela = CalculoUtils.divideETruncaValor(valorTributo, gerarParcelasDebitoDTO.getQuantidadeParcelas().intValue(), CalculoValoresConstants.QUANTIDADE_CASAS_DECIMAIS);
            }
            parcela.setValor(valorParcela);
            // Parcel numbers run on from parcelaInicial; for example, a start of 3 with three
            // parcels gives 3, 4 and 5.
            parcela.setParcela(gerarParcelasDebitoDTO.getParcelaInicial() + indice);
            // Due dates step one month per parcel from the first due date. LocalDate.plusMonths
            // clamps to the month's last valid day, so a start on the 31st falls on the 30th or
            // earlier in shorter months.
            parcela.setDataVencimento(gerarParcelasDebitoDTO.getDataVencimentoInicial().plusMonths(indice));
            parcelas.add(parcela);
        }
        return parcelas;
    }

    private Long getNextSubdivida(NextSubdividaValueParams nextSubdividaValueParams) {
        return this.debitoService.getNextValueSubdivida(nextSubdividaValueParams);
    }

    /**
     * The calculation path uses only the first configured due-date group. A null or empty group
     * list fails through the assertion with a message naming the divida.
     */
    private DividaGrupoVencimento getGrupoVencimentoCalculo(Divida divida) {
        Assert.notEmpty(divida.getGruposVencimento(), String.format("Dívida %d sem grupo de vencimento configurado.", divida.getDivida()));
        return divida.getGruposVencimento().get(0);
    }

    /**
     * Recomputes each parcel's situação from its current situação and total. In
     * generateDebitoCalculo it runs after the tributos are spread over the parcels, replacing the
     * provisional situação set when the parcels were created.
     */
    private void verifySituacaoParcelaDebitoIsento(Debito debito) {
        debito.getParcelas().forEach(debitoParcela ->
                debitoParcela.setSituacaoDebito(this.situacaoParcelaService.getSituacaoParcelaNovoDebito(debitoParcela.getSituacaoDebito(), debitoParcela.getValorTotal()))
        );
    }

    /**
     * Creates one parcel per due-date group parcel, with the same parcel number and due date.
     * Launch and situação dates come from the debit, so the debit's launch date must be set before
     * this is called.
     */
    private List<DebitoParcela> generateDebitoParcela(Debito debito, SituacaoParcela situacaoParcela, List<DividaGrupoVencimentoParcela> parcelas) {
        return parcelas.stream()
                .map(dividaGrupoVencimentoParcela -> {
                    DebitoParcela parcela = new DebitoParcela();

                    // Only the parcel number is set in the id here; the rest of the key is left
                    // for the later setChildrenId call in generateDebitoCalculo.
                    DebitoParcelaId parcelaId = new DebitoParcelaId();
                    parcelaId.setParcela(dividaGrupoVencimentoParcela.getParcela());

                    parcela.setId(parcelaId);
                    parcela.setDataVencimento(dividaGrupoVencimentoParcela.getDataPagamento());
                    parcela.setDataLancamento(debito.getDataLancamento());
                    parcela.setSituacaoLegal(SituacaoLegal.NO_EXERCICIO);
                    parcela.setSituacaoDebito(situacaoParcela);
                    parcela.setDebito(debito);
                    parcela.setDataSituacao(debito.getDataLancamento());
                    return parcela;
                })
                .collect(Collectors.toList());
    }

    /**
     * Turns one calculation result into a persisted debit: header fields, tributos with their
     * exemptions, parcels from the divida's first due-date group, minimum-value rules and an
     * observation. The saved debit is returned.
     */
    public Debito generateDebitoCalculo(CalculoCadastro calculoCadastro, Long entidade) {
        // A provisional situação is derived once from a null current situação and a value of one.
        // It is given to every parcel and replaced later by verifySituacaoParcelaDebitoIsento.
        final SituacaoParcela situacaoParcela = this.situacaoParcelaService.getSituacaoParcelaNovoDebito(null, BigDecimal.ONE);
        // The minimum-value exemption parameter is read for the calculation's exercício and the
        // tax module; it is applied only after tributos and parcels exist.
        final ParametroEntidadeExercicio parametroIsencaoValorMinimoDebito =
                this.parametroentidadeExerciciService.findByExercicioAndModuloAndParametro(calculoCadastro.getCalculo().getExercicio(), ModuloEnum.MODULO_TRIBUTARIO.getValue(), ParametroEntidadeExercicioEnum.ISENCAO_VALORMINIMO_DEBITO.getValue());

        Debito debito = new Debito();
        debito.setEntidade(entidade);
        debito.setExercicio(calculoCadastro.getCalculo().getExercicio());
        debito.setDivida(calculoCadastro.getDivida());
        debito.setTipoCadastro(calculoCadastro.getCadastro().getTipoCadastro().getValue());
        debito.setCadastroGeral(calculoCadastro.getCadastro());
        debito.setCadastroGeralId(calculoCadastro.getCadastro().getCadastroGeral());
        debito.setGuiaRecolhimento(calculoCadastro.getDivida().getDivida());
        debito.setPrograma("Calculo");

        // The next subdivida is taken from the key built just above, so the cadastro, exercício
        // and divida must be set before this call.
        NextSubdividaValueParams nextSubdividaValueParams = NextSubdividaValueParams.of(debito.getTipoCadastro(), debito.getCadastroGeral().getCadastroGeral(), debito.getExercicio(), debito.getDivida().getDivida());
        debito.setSubDivida(this.getNextSubdivida(nextSubdividaValueParams));
        debito.setFormaCorrecao(this.formaCorrecaoService.getFormaCorrecaoPadrao(debito.getDivida().getDivida(), debito.getEntidade(), debito.getExercicio()));

        debito.setUsuario(SecurityUtils.getUserAise());
        debito.setDataInclusao(LocalDate.now());
        debito.setDataLancamento(calculoCadastro.getCalculo().getDataLancamento());

        // Each calculated tributo becomes a DebitoTributo whose renúncia is the calculation's
        // total deductions. Each deduction becomes an exemption record linked back to that
        // tributo.
        calculoCadastro.getResultados().forEach(tributoCalculado -> {
            DebitoTributo tributo = new DebitoTributo();

            DebitoTributoId tributoId = new DebitoTributoId();
            tributoId.setTributo(tributoCalculado.getCalculoTributo().getTributo().getTributo());

            tributo.setId(tributoId);
            tributo.setValorTributo(tributoCalculado.getValor());
            tributo.setValorBaseCalculo(tributoCalculado.getValorBaseCalculo());
            tributo.setValorRenuncia(tributoCalculado.getValorDeducoes());
            tributo.setDebito(debito);

            tributoCalculado.getDeducoes().forEach(deducao -> {
                DebitoTributoIsencaoId debitoTributoIsencaoId = new DebitoTributoIsencaoId();
                debitoTributoIsencaoId.setIsencao(deducao.getIsencao());

                DebitoTributoIsencao isencao = new DebitoTributoIsencao();
                isencao.setId(debitoTributoIsencaoId);
                isencao.setValorIsencao(deducao.getValor());
                isencao.setTributo(tributo);

                tributo.getIsencoes().add(isencao);
            });
            debito.getTributos().add(tributo);
        });

        // The parcels must exist before the order of steps below begins. The minimum-debit rule
        // comes first, then the first parcel date, then the split of tributos over parcels with
        // zero values allowed, then the situação recomputation, and last the per-parcel
        // minimum-value and minimum-count checks.
        final DividaGrupoVencimento grupoVencimento = this.getGrupoVencimentoCalculo(debito.getDivida());
        debito.setParcelas(this.generateDebitoParcela(debito, situacaoParcela, grupoVencimento.getParcelas()));

        debito.verifyAndApplyValorMinimoDebito(parametroIsencaoValorMinimoDebito);
        debito.setDataPrimeiraParcela();
        debito.generateDebitoParcelaTributo(Boolean.TRUE);
        this.verifySituacaoParcelaDebitoIsento(debito);
        debito.verifyAndApplyValorMinimoParcela();
        debito.verifyNumeroMinimoParcela();

        // A single observation with sequence 1 records which calculation id produced the debit.
        DebitoObservacaoId idObservacao = new DebitoObservacaoId();
        idObservacao.setSequencia(1L);

        DebitoObservacao observacao = new DebitoObservacao();
        observacao.setId(idObservacao);
        observacao.setDataInclusao(LocalDate.now());
        observacao.setUsuario(SecurityUtils.getUserAise());
        observacao.setObservacao(String.format("Débito gerado a partir do cálculo %d.", calculoCadastro.getCalculo().getId()));
        observacao.setDebito(debito);

        debito.getObservacoes().add(observacao);

        // Child ids are set only after tributos, parcels and the observation are all attached, and
        // the parcel count is taken from the final parcel list.
        debito.setChildrenId();
        debito.setNumeroParcela();

        return this.debitoService.save(debito);
    }

    @Transactional
    public void constituirDebitosCalculo(Long idCalculo) {
        this.debitoService.constituirDebitosCalculo(idCalculo);
    }
}
