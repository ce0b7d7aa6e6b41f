/*
 * Serves the tax-office attendance (atendimento) screens. For one registration it loads open debts
 * or debt statements, adds surcharges using the default payment form, and groups the rows by
 * installment. It then returns lists, totals, in-memory pages or a Jasper PDF built from them. It
 * also runs the attendance lifecycle: at most one open attendance per logged-in user, switching
 * its registration, and finishing it. Saves made by save and trocaCadastro also write a history
 * record. Registration searches build Hibernate Search queries and map the hits into paged DTOs
 * with per-row overdue flags. The class holds no mutable state of its own, only the injected
 * collaborators.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.fluent.ReportDatasource;
import br.com.ralronex.fluent.dataset.loader.DatasetLoader;
import br.com.ralronex.fluent.dataset.loader.DatasetLoaders;
import br.com.ralronex.report.EloReportFactory;
import br.com.ralronex.report.file.ReportFileResolverFactory;
import br.com.ralronex.tributos.domain.CadastroGeral;
import br.com.ralronex.tributos.domain.FormaPagamento;
import br.com.ralronex.tributos.domain.ParametroGeralEnum;
import br.com.ralronex.tributos.domain.TipoExtratoDebitoEnum;
import br.com.ralronex.tributos.domain.atendimento.Atendimento;
import br.com.ralronex.tributos.domain.atendimento.AtendimentoHistorico;
import br.com.ralronex.tributos.domain.inscricaocadastral.ConfiguracaoInscricaoCadastral;
import br.com.ralronex.tributos.dto.AdvancedSearchItemDTO;
import br.com.ralronex.tributos.dto.AdvancedSearchParamsDTO;
import br.com.ralronex.tributos.dto.AtendimentoPessoaDTO;
import br.com.ralronex.tributos.dto.CadastroGeralSearchDTO;
import br.com.ralronex.tributos.dto.CadastroGeralSearchParamsDTO;
import br.com.ralronex.tributos.dto.DebitoEmAbertoDTO;
import br.com.ralronex.tributos.dto.EnderecoCadastroGeralDTO;
import br.com.ralronex.tributos.dto.ExtratoDebitoDTO;
import br.com.ralronex.tributos.dto.FiltroExtratoDebitoDTO;
import br.com.ralronex.tributos.dto.SelectedFacetDTO;
import br.com.ralronex.tributos.dto.TotalExtratoDebitoDTO;
import br.com.ralronex.tributos.dto.ValueBlockDashDTO;
import br.com.ralronex.tributos.dto.acrescimo.CalculaAcrescimoBaseDTO;
import br.com.ralronex.tributos.dto.atendimento.AtendimentoChartDTO;
import br.com.ralronex.tributos.dto.atendimento.AtendimentoDTO;
import br.com.ralronex.tributos.dto.atendimento.AtendimentoHistoricoDTO;
import br.com.ralronex.tributos.dto.atendimento.AtendimentoInformacaoDashDebitoDTO;
import br.com.ralronex.tributos.exception.AtendimentoException;
import br.com.ralronex.tributos.hibernatesearch.domain.HibernateSearchParams;
import br.com.ralronex.tributos.hibernatesearch.facet.FacetCadastroGeral;
import br.com.ralronex.tributos.report.loader.ExtratoDebitoParamLoader;
import br.com.ralronex.tributos.repository.ProprietarioRepository;
import br.com.ralronex.tributos.repository.atendimento.AtendimentoRepository;
import br.com.ralronex.tributos.security.SecurityUtils;
import br.com.ralronex.tributos.service.acrescimo.calculo.CalculoAcrescimoService;
import br.com.ralronex.tributos.util.CalculoValoresConstants;
import br.com.ralronex.tributos.util.DateUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.lucene.search.BoostQuery;
import org.apache.lucene.search.Query;
import org.hibernate.search.jpa.FullTextQuery;
import org.hibernate.search.query.dsl.BooleanJunction;
import org.openl.util.StringUtils;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Service;

/**
 * Spring service whose constructor Lombok generates from every final field, so a new field becomes
 * a new constructor argument that Spring must be able to inject.
 */
@Service
@Slf4j
@AllArgsConstructor
public class AtendimentoService {

    private final AtendimentoRepository atendimentoRepository;
    private final ProprietarioRepository proprietarioRepository;

    private final FormaPagamentoService formaPagamentoService;
    private final CalculoAcrescimoService calculoAcrescimoService;
    private final AtendimentoHistoricoService atendimentoHistoricoService;
    private final ValidaEmissaoBoletoService validaEmissaoBoletoService;

    /**
     * Receives the SQL filter fragments built by mountFiltro, or a filter DTO, and returns the raw
     * debt or statement rows that the methods below enrich.
     */
    private final DebitoEmAbertoService debitoEmAbertoService;
    private final CadastroGeralService cadastroGeralService;
    private final HibernateSearchService hibernateSearchService;

    private final ReportFileResolverFactory reportFileResolverFactory;
    private final ExtratoDebitoParamLoader extratoDebitoParamLoader;

    private final ConfiguracaoInscricaoCadastralService configuracaoInscricaoCadastralService;

    /**
     * Read on every mountFiltro call, so a change to the parameter takes effect on the next query
     * without a restart.
     */
    private final ParametroGeralService parametroGeralService;

    /**
     * Builds a SQL condition fragment: columnName is the alias of the debt table and
     * aliasDebitoParcela the alias of the installment table that holds DATAVENCIMENTO. For
     * example, ("TD", "TDP", 1, 42) with the parameter off yields " TD.TIPOCADASTRO = 1 and
     * TD.CADASTROGERAL = 42  and TD.CONSTITUIDO='S' ". The values are inserted with %d and %s
     * directly into the text.
     */
    private String mountFiltro(String columnName, String aliasDebitoParcela, Long tipoCadastro, Long cadastroGeral) {
        String filtroAtual = String.format(
            " %s.TIPOCADASTRO = %d and %s.CADASTROGERAL = %d ",
            columnName,
            tipoCadastro,
            columnName,
            cadastroGeral
        );
        // With the parameter on, unconstituted debts are also listed, but only those whose
        // installment falls due today or later. The date is compared in the text form produced by
        // DateUtils.localDateToString.
        if (parametroGeralService.getParamValueAsBoolean(ParametroGeralEnum.VISUALIZA_DEBITO_NAO_CONSTITUIDO)) {
            filtroAtual = String.format(
                    " %s and ( %s.CONSTITUIDO='S' or ( %s.CONSTITUIDO='N' and %s.DATAVENCIMENTO >= '%s'))",
                    filtroAtual,
                    columnName,
                    columnName,
                    aliasDebitoParcela,
                    DateUtils.localDateToString(LocalDate.now())
            );
        } else {
            // With the parameter off, only constituted debts ('S') pass the filter.
            filtroAtual = String.format(" %s and %s.CONSTITUIDO='S' ", filtroAtual, columnName);
        }
        return filtroAtual;
    }

    /**
     * Order matters here: load the default payment form, load the raw debts, calculate surcharges
     * with that form's id, validate boleto issue on the ungrouped rows, then group by installment.
     * Grouping before the surcharge step would hand the calculator merged rows instead of single
     * ones.
     */
    public List<DebitoEmAbertoDTO> findDebitosEmAberto(Long tipoCadastro, Long cadastroGeral) {
        log.trace("Iniciou a busca de débitos em aberto do atendimento para o cadastro {}-{}", tipoCadastro, cadastroGeral);
        final FormaPagamento formaPagamentoPadrao = formaPagamentoService.findFormaPagamentoPadrao(Optional.empty());
        log.trace("Buscou forma da pagamento padrão");

        final List<DebitoEmAbertoDTO> debitos = debitoEmAbertoService
            .loadDebitoEmAberto(mountFiltro("TRIBDEBITO", "TRIBDEBITOPARCELA", tipoCadastro, cadastroGeral), Boolean.FALSE);
        log.trace("Carregou débitos");
        final List<DebitoEmAbertoDTO> debitosComAcrescimo = calculoAcrescimoService.calculaAcrescimos(debitos, formaPagamentoPadrao.getId());
        log.trace("Calculou acréscimos");
        // The return value is not read. The call sits after the surcharge calculation so it sees
        // the final amounts, and before grouping so it sees each debt row on its own.
        validaEmissaoBoletoService.podeEmitirBoleto(debitosComAcrescimo, false);
        log.trace("Validou emissão de boleto");

        return CalculaAcrescimoBaseDTO.agruparPorParcela(debitosComAcrescimo);
    }

    /**
     * Carrega os débitos em aberto com acréscimos calculados
     * @return Lista agrupada por parcela com os débitos em aberto.
     */
    private List<DebitoEmAbertoDTO> findTotalDebitosEmAberto(Long tipoCadastro, Long cadastroGeral) {
        // Same load, surcharge and group pipeline as findDebitosEmAberto, but without trace
        // logging or the boleto validation step. It is used by getValorTotalDebito.
        final FormaPagamento formaPagamentoPadrao = formaPagamentoService.findFormaPagamentoPadrao(Optional.empty());
        final List<DebitoEmAbertoDTO> debitos = calculoAcrescimoService.calculaAcrescimos(
            debitoEmAbertoService.loadDebitoEmAberto(mountFiltro("TRIBDEBITO", "TRIBDEBITOPARCELA", tipoCadastro, cadastroGeral), Boolean.FALSE),
            formaPagamentoPadrao.getId()
        );
        return CalculaAcrescimoBaseDTO.agruparPorParcela(debitos);
    }

    /**
     * Uses the TD/TDP aliases expected by loadExtratoDebitosByIdCadastro. It totals the surcharged
     * rows without grouping them by installment first, and returns one total per statement type.
     */
    public Map<TipoExtratoDebitoEnum, TotalExtratoDebitoDTO> findTotaisExtratoDebitos(Long tipoCadastro, Long cadastroGeral) {
        final FormaPagamento formaPagamentoPadrao = formaPagamentoService.findFormaPagamentoPadrao(Optional.empty());
        log.trace("Buscou forma da pagamento padrão");

        final List<ExtratoDebitoDTO> extratoDebitos = debitoEmAbertoService.loadExtratoDebitosByIdCadastro(mountFiltro("TD", "TDP", tipoCadastro, cadastroGeral));
        log.trace("Carregou extrato de débitos");
        final List<ExtratoDebitoDTO> debitosComAcrescimo = calculoAcrescimoService.calculaAcrescimos(extratoDebitos, formaPagamentoPadrao.getId());
        log.trace("Calculou acréscimos");

        return ExtratoDebitoDTO.gerarTotalizador(debitosComAcrescimo);
    }

    /**
     * Pages in memory: the full grouped list is loaded, sorted, then offset and page size are
     * applied. For example, 45 rows with offset 20 and size 10 return rows 21 to 30, with a total
     * of 45. Each request therefore reloads and recalculates every row for the filter.
     */
    public Page<ExtratoDebitoDTO> findExtratoDebitos(FiltroExtratoDebitoDTO filtro, Pageable pageable) {
        final List<ExtratoDebitoDTO> parcelasAgrupadas = getExtratoAgrupadoParcela(filtro);

        // Only the first sort order of the Pageable is honoured; any further orders are ignored.
        final Optional<String> sort = pageable.getSort().stream().findFirst().map(Sort.Order::getProperty);
        Comparator<ExtratoDebitoDTO> comparator = getComparing(pageable);
        if (sort.isPresent()) {
            // getOrderFor cannot miss here because the property was just taken from the same Sort.
            Sort.Order order = pageable.getSort().getOrderFor(sort.get());
            if (order.getDirection().isDescending()) {
                // Descending reverses the whole comparator, including the exercicio and divida
                // fallback when the property name is unknown.
                comparator = comparator.reversed();
            }
        }
        final List<ExtratoDebitoDTO> parcelasAgrupadasPaged = parcelasAgrupadas.stream()
            .sorted(comparator)
            .skip(pageable.getOffset())
            .limit(pageable.getPageSize())
            .collect(Collectors.toList());
        return new PageImpl<>(parcelasAgrupadasPaged, pageable, parcelasAgrupadas.size());
    }

    /**
     * Maps the first sort property name to a natural-order comparator, so a null value in the
     * chosen field would make the sort throw. Names other than the seven listed, or no sort at
     * all, fall through to the default.
     */
    private Comparator<ExtratoDebitoDTO> getComparing(Pageable pageable) {
        final Optional<String> sort = pageable.getSort().stream().findFirst().map(Sort.Order::getProperty);
        if (sort.isPresent()) {
            if (sort.get().equals("parcela")) {
                return Comparator.comparing(CalculaAcrescimoBaseDTO::getParcela);
            } else if (sort.get().equals("situacao")) {
                return Comparator.comparing(CalculaAcrescimoBaseDTO::getSituacao);
            } else if (sort.get().equals("vencimento")) {
                return Comparator.comparing(CalculaAcrescimoBaseDTO::getDataVencimento);
            } else if (sort.get().equals("movimento")) {
                return Comparator.comparing(ExtratoDebitoDTO::getDataMovimento);
            } else if (sort.get().equals("valorTotal")) {
                return Comparator.comparing(CalculaAcrescimoBaseDTO::getValorTotal);
            } else if (sort.get().equals("valorPago")) {
                return Comparator.comparing(ExtratoDebitoDTO::getValorPago);
            } else if (sort.get().equals("pagamento")) {
                return Comparator.comparing(ExtratoDebitoDTO::getPagamento);
            }
        }
        // Default ordering: by exercise, then by debt within the same exercise.
        return Comparator.<ExtratoDebitoDTO, Long>comparing(CalculaAcrescimoBaseDTO::getExercicio)
            .thenComparing(CalculaAcrescimoBaseDTO::getDivida);
    }

    /**
     * Shared by findExtratoDebitos and imprimirExtratoDebitos, so screen and PDF show the same
     * grouped, surcharged rows for one filter. It follows the same default payment form, surcharge
     * and group order as the other loaders.
     */
    private List<ExtratoDebitoDTO> getExtratoAgrupadoParcela(FiltroExtratoDebitoDTO filtro) {
        log.trace("Iniciou extrato agrupado por parcela");
        final FormaPagamento formaPagamentoPadrao = formaPagamentoService.findFormaPagamentoPadrao(Optional.empty());
        log.trace("Buscou forma de pagamento padrão");
        final List<ExtratoDebitoDTO> extratoDebitos = debitoEmAbertoService.loadExtratoDebitosByFiltro(filtro);
        log.trace("Buscou os débitos forma de pagamento padrão. {} itens encontrados", extratoDebitos.size());
        final List<ExtratoDebitoDTO> debitos = calculoAcrescimoService.calculaAcrescimos(extratoDebitos, formaPagamentoPadrao.getId());
        log.trace("Calculou acréscimos");

        final List<ExtratoDebitoDTO> result = CalculaAcrescimoBaseDTO.agruparPorParcela(debitos);
        log.trace("Agrupou as parcelas");

        return result;
    }

    /**
     * Wraps the upper-cased text in % on both sides for a contains-style match; "silva" becomes
     * "%SILVA%". A null search fails at toUpperCase.
     */
    public Page<AtendimentoPessoaDTO> searchPessoa(String search, Pageable pageable) {
        StringBuilder searchBuilder = new StringBuilder()
            .append("%")
            .append(search.toUpperCase())
            .append("%");

        return proprietarioRepository.findPessoa(searchBuilder.toString(), pageable);
    }

    /**
     * Total equals the sum of principal, interest, fine and monetary correction across all grouped
     * rows, minus the sum of the four matching discounts, rounded HALF_UP. For example, 100 + 2.5
     * + 2 + 0.005 minus a discount of 1 gives 103.505, which becomes 103.51 when the constant is
     * 2. An empty list gives zero.
     */
    public AtendimentoInformacaoDashDebitoDTO getValorTotalDebito(Long tipoCadastro, Long cadastroGeral) {
        List<DebitoEmAbertoDTO> valoresDebitos = findTotalDebitosEmAberto(tipoCadastro, cadastroGeral);

        BigDecimal valorTotal = valoresDebitos
            .stream()
            .map(
                v -> v
                    .getValorPrincipal()
                    .add(v.getValorJuros())
                    .add(v.getValorMulta())
                    .add(v.getValorCorrecao()))
            .reduce(BigDecimal.ZERO, BigDecimal::add);

        BigDecimal valorTotalDesconto = valoresDebitos
            .stream()
            .map(v ->
                v.getValorDescontoPrincipal()
                    .add(v.getValorDescontoJuros())
                    .add(v.getValorDescontoMulta())
                    .add(v.getValorDescontoCorrecao()))
            .reduce(BigDecimal.ZERO, BigDecimal::add);

        BigDecimal valorTotalDebito = valorTotal
            .subtract(valorTotalDesconto)
            .setScale(CalculoValoresConstants.QUANTIDADE_CASAS_DECIMAIS.intValue(), RoundingMode.HALF_UP);

        // True when at least one row is overdue; false for an empty list.
        Boolean isVencido = valoresDebitos.stream().anyMatch(DebitoEmAbertoDTO::getVencido);

        return new AtendimentoInformacaoDashDebitoDTO(valorTotalDebito, isVencido);
    }

    /**
     * Unlike getValorTotalDebito, this sums only the principal of the repository rows, with no
     * surcharge calculation, discounts or rounding.
     */
    public AtendimentoInformacaoDashDebitoDTO getValorTotalParcelamentos(Long idCadastro) {
        List<DebitoEmAbertoDTO> valoresDebitosParcelamento = atendimentoRepository.findTotalParcelamentosEmAberto(idCadastro);

        BigDecimal valorTotalParcelamentos = valoresDebitosParcelamento
            .stream()
            .map(CalculaAcrescimoBaseDTO::getValorPrincipal)
            .reduce(BigDecimal.ZERO, BigDecimal::add);

        Boolean isVencido = valoresDebitosParcelamento.stream().anyMatch(DebitoEmAbertoDTO::getVencido);

        return new AtendimentoInformacaoDashDebitoDTO(valorTotalParcelamentos, isVencido);
    }

    /**
     * Finaliza o atendimento, ficando sem atualizar mais após isso
     * @param idAtendimento Atendimento
     * @throws AtendimentoException
     */
    public void finalizarAtendimento(Long idAtendimento) {
        // A missing id is reported as NOT_FOUND through AtendimentoException.
        final Atendimento atendimento = atendimentoRepository.findById(idAtendimento)
            .orElseThrow(() -> new AtendimentoException(HttpStatus.NOT_FOUND, String.format("Atendimento %s não encontrado", idAtendimento)));

        // A set end time marks the attendance as finished, so a second call fails with BAD_REQUEST
        // instead of moving the end time.
        if (atendimento.getHorarioFim() != null) {
            throw new AtendimentoException(HttpStatus.BAD_REQUEST, "Não é possível finalizar um atendimento com situação já finalizada");
        }

        // Only the end time is stamped and saved; unlike save and trocaCadastro, no history record
        // is written here.
        atendimento.setHorarioFim(LocalDateTime.now());
        atendimentoRepository.save(atendimento);

        log.info("Atendimento {} finalizado as {}", idAtendimento, atendimento.getHorarioFim());
    }

    /**
     * Rejects the call when the user already has an open attendance, stamps start time and
     * attendant on new records, and resolves the registration. It then saves the entity, writes a
     * history snapshot and returns the saved state as a DTO.
     */
    public AtendimentoDTO save(final AtendimentoDTO atendimentoDTO) {

        final UUID userIdCurrent = getUsuarioIdCurrent();

        // The open-attendance check runs before the id test, so it blocks updates of an existing
        // DTO as well as new ones while the user has any open attendance.
        Optional<AtendimentoDTO> loadAtendimentoUser = loadAtendimentoUser(userIdCurrent);

        if (loadAtendimentoUser.isPresent()) {
            log.error("Usuário {} já possui atendimento aberto", userIdCurrent);
            throw new AtendimentoException(HttpStatus.BAD_REQUEST, "Usuário não pode assumir mais um atendimento até finalizar os antigos");
        }

        // Only records without an id get a start time and the current user; existing ones keep
        // what the DTO carries.
        if (atendimentoDTO.getId() == null) {
            atendimentoDTO.setHorarioInicio(LocalDateTime.now());
            atendimentoDTO.setAtendente(userIdCurrent);
            log.info("Atendimento iniciado as {} por {}", atendimentoDTO.getHorarioInicio(), userIdCurrent);
        }

        // The registration must exist; otherwise NOT_FOUND is thrown before anything is saved.
        final CadastroGeral cadastroGeral = getCadastroGeralById(atendimentoDTO.getCadastroGeral().getIdCadastro());

        final Atendimento atendimento = atendimentoDTO.toEntity(cadastroGeral);

        final Atendimento saved = atendimentoRepository.save(atendimento);

        // The history record is built from the saved entity, so it carries the persisted id and
        // values.
        atendimentoHistoricoService.save(new AtendimentoHistorico(saved));

        return AtendimentoDTO.from(saved);
    }

    public Boolean exists(Long idAtendimento) {
        return atendimentoRepository.existsById(idAtendimento);
    }

    public Optional<Atendimento> findOne(Long idAtendimento) {
        return atendimentoRepository.findById(idAtendimento);
    }

    /**
     * Replaces the registration of an existing attendance, saves it and records a history entry
     * from the saved state. Both the attendance and the new registration must exist, or NOT_FOUND
     * is thrown.
     */
    public Atendimento trocaCadastro(Long idAtendimento, Long idCadastro) {
        log.info("Trocando cadastro geral do atendimento {}...", idAtendimento);

        final Atendimento atendimentoFound = atendimentoRepository.findById(idAtendimento)
            .orElseThrow(() -> new AtendimentoException(HttpStatus.NOT_FOUND, String.format("Atendimento %s não encontrado", idAtendimento)));

        final CadastroGeral cadastroGeral = getCadastroGeralById(idCadastro);

        // The old registration id is read for the log before setCadastroGeral at the next step
        // replaces it.
        log.info("Trocado cadastro geral do {} para {} do atendimento {}",
            atendimentoFound.getCadastroGeral().getId(),
            idCadastro, idAtendimento);

        atendimentoFound.setCadastroGeral(cadastroGeral);
        final Atendimento saved = atendimentoRepository.save(atendimentoFound);

        atendimentoHistoricoService.save(new AtendimentoHistorico(saved));

        return saved;
    }

    /**
     * Converts a missing registration into an AtendimentoException with NOT_FOUND, which is shared
     * by save and trocaCadastro.
     */
    private CadastroGeral getCadastroGeralById(Long idCadastro) {
        return cadastroGeralService
            .findById(idCadastro)
            .orElseThrow(() -> new AtendimentoException(HttpStatus.NOT_FOUND, String.format("Cadastro Geral %s não encontrado", idCadastro)));
    }

    public List<AtendimentoHistoricoDTO> loadHistoricos(Long cadastroGeral) {
        return atendimentoHistoricoService.findByAtendimentoId(cadastroGeral);
    }

    /**
     * When several open attendances exist for the user, the one with the earliest start time is
     * returned; with none the result is empty, which is what save relies on to allow a new one.
     */
    public Optional<AtendimentoDTO> loadAtendimentoUser(UUID userId) {
        return atendimentoRepository.findAtendimentoEmAbertoByUsuario(userId)
            .stream()
            .sorted(Comparator.comparing(Atendimento::getHorarioInicio))
            .findFirst()
            .map(AtendimentoDTO::from);
    }

    /**
     * A request without a user id cannot open attendances, so it fails with BAD_REQUEST.
     */
    private UUID getUsuarioIdCurrent() {
        final UUID userIdCurrent = SecurityUtils.getUserId();

        if (userIdCurrent == null) {
            throw new AtendimentoException(HttpStatus.BAD_REQUEST, "Não foi encontrado o id do usuário");
        }
        return userIdCurrent;
    }

    /**
     * The window runs from midnight fifteen days ago to the last instant of today (LocalTime.MAX),
     * covering sixteen calendar days including today.
     */
    public List<AtendimentoChartDTO> findAtendimentosNosUltimosDias() {
        final LocalDate now  = LocalDate.now();
        final LocalDateTime inicio = now.minusDays(15).atStartOfDay();
        final LocalDateTime fim = LocalDateTime.of(now, LocalTime.MAX);

        return atendimentoRepository.findAtendimentosNoPeriodo(inicio, fim);
    }

    public ValueBlockDashDTO getTempoMedioAtendimento() {
        return new ValueBlockDashDTO(atendimentoRepository.getTempoMedioAtendimento());
    }

    /**
     * Free-text search: an exact match on the registration number field, boosted by 1.5, or a
     * fuzzy match over the listed person, document, postal code and address fields. Either one is
     * enough because both are "should" clauses.
     */
    public CadastroGeralSearchDTO searchCadastros(CadastroGeralSearchParamsDTO searchParams, Pageable pageable) {
        List<String> searchFields = Arrays.asList("cep", "pessoa.nome", "pessoa.cnpjCpf", "proprietarios.pessoa.nome", "proprietarios.pessoa.cnpjCpf", "enderecoFormatado");

        // The entity type searched is chosen from the selected facets; the type-of-registration
        // facet is the only one offered.
        HibernateSearchParams hibernateSearchParams = new HibernateSearchParams(cadastroGeralService.getEm(), hibernateSearchService.getTipoCadastroByFacets(searchParams.getFacets()),
            pageable, searchParams.getSearch(), searchFields, Collections.singletonList(FacetCadastroGeral.TIPO_CADASTRO));

        Query query = hibernateSearchParams.getQueryBuilder()
            .bool()
            .should(new BoostQuery(hibernateSearchParams.createQueryWithSpecificField("cadastroGeral", searchParams.getSearch()), 1.5f))
            .should(hibernateSearchParams.createFuzzyQuery())
            .createQuery();

        // Works on a copy so the caller's facet list is not changed. When the caller chose no
        // logical-exclusion facet, "false" is added so logically deleted registrations are hidden.
        List<SelectedFacetDTO> facetsList = new ArrayList<>(searchParams.getFacets());
        if (facetsList.stream().noneMatch(facet -> facet.getFacetName().equals(FacetCadastroGeral.EXCLUSAO_LOGICA.getName()))) {
            facetsList.add(new SelectedFacetDTO(FacetCadastroGeral.EXCLUSAO_LOGICA.getName(), "false"));
        }

        // The same extended facet list goes to the search and to the facet summary, so the
        // returned facets reflect the implicit exclusion filter.
        FullTextQuery fullTextQuery = hibernateSearchService.searchEntities(hibernateSearchParams, query, facetsList);

        return geraCadastroGeralSearchDTO(fullTextQuery, hibernateSearchParams, facetsList);
    }

    /**
     * Every condition is a "must": not logically deleted, the selected registration type if one
     * was chosen, and each field equal to its given value. The search text is empty because only
     * field-specific queries are used.
     */
    public CadastroGeralSearchDTO advancedSearchCadastros(AdvancedSearchParamsDTO searchParams, Pageable pageable) {
        HibernateSearchParams hibernateSearchParams = new HibernateSearchParams(cadastroGeralService.getEm(), hibernateSearchService.getTipoCadastroByFacets(searchParams.getFacets()),
            pageable, "", searchParams.getFields().stream().map(AdvancedSearchItemDTO::getName).collect(Collectors.toList()), Collections.singletonList(FacetCadastroGeral.TIPO_CADASTRO));

        Optional<SelectedFacetDTO> tipoCadastroFacet = searchParams.getFacets()
            .stream()
            .filter(facet -> FacetCadastroGeral.TIPO_CADASTRO.getName().equals(facet.getFacetName()))
            .findAny();

        BooleanJunction<?> bool = hibernateSearchParams.getQueryBuilder().bool();
        bool.must(hibernateSearchParams.createQueryWithSpecificField(FacetCadastroGeral.EXCLUSAO_LOGICA.getName(), "false"));
        tipoCadastroFacet.ifPresent(selectedFacetDTO -> bool.must(hibernateSearchParams.createQueryWithSpecificField(FacetCadastroGeral.TIPO_CADASTRO.getName(), selectedFacetDTO.getFacetValue())));
        searchParams.getFields().forEach(item -> bool.must(hibernateSearchParams.createQueryWithSpecificField(item.getName(), item.getValue())));
        Query query = bool.createQuery();

        // Here the caller's facets are passed unchanged; the exclusion filter lives only in the
        // query.
        FullTextQuery fullTextQuery = hibernateSearchService.searchEntities(hibernateSearchParams, query, searchParams.getFacets());

        return geraCadastroGeralSearchDTO(fullTextQuery, hibernateSearchParams, searchParams.getFacets());
    }

    /**
     * Finds registrations whose owner or any proprietor has this person id, converted to text for
     * the query, and excludes logically deleted ones. A null idPessoa fails at toString.
     */
    public CadastroGeralSearchDTO searchCadastrosByPessoa(Long idPessoa, Pageable pageable, List<SelectedFacetDTO> facets) {
        List<String> searchFields = Arrays.asList("pessoa.idPessoa", "proprietarios.pessoa.idPessoa");
        HibernateSearchParams hibernateSearchQueryFields = new HibernateSearchParams(cadastroGeralService.getEm(), CadastroGeral.class,
                pageable, idPessoa.toString(), searchFields, Collections.singletonList(FacetCadastroGeral.TIPO_CADASTRO));

        Query query =  hibernateSearchQueryFields.getQueryBuilder().bool()
                .must(hibernateSearchQueryFields.createQueryWithSpecificField(FacetCadastroGeral.EXCLUSAO_LOGICA.getName(), "false"))
                .must(hibernateSearchQueryFields.createQueryFromSearchFields())
                .createQuery();

        FullTextQuery fullTextQuery = hibernateSearchService.searchEntities(hibernateSearchQueryFields, query, facets);

        return geraCadastroGeralSearchDTO(fullTextQuery, hibernateSearchQueryFields, facets);
    }

    /**
     * Narrows the by-person search with text on the registration number or formatted address; a
     * blank text falls back to the plain by-person search.
     */
    public CadastroGeralSearchDTO searchCadastrosByPessoaAndCadastroOrEndereco(
        Long idPessoa,
        String search,
        Pageable pageable,
        List<SelectedFacetDTO> facets) {

        if (StringUtils.isBlank(search)) {
            return searchCadastrosByPessoa(idPessoa, pageable, facets);
        }

        List<String> searchFields = Arrays.asList("cadastroGeral", "enderecoFormatado");

        HibernateSearchParams hibernateSearchQueryFields = new HibernateSearchParams(
            cadastroGeralService.getEm(),
            CadastroGeral.class,
            pageable,
            search,
            searchFields,
            Collections.singletonList(FacetCadastroGeral.TIPO_CADASTRO)
        );

        List<String> searchFieldsPessoa = Arrays.asList("pessoa.idPessoa", "proprietarios.pessoa.idPessoa");
        HibernateSearchParams hibernateSearchQueryFieldsPessoa = new HibernateSearchParams(
            cadastroGeralService.getEm(),
            CadastroGeral.class,
            pageable,
            idPessoa.toString(),
            searchFieldsPessoa,
            Collections.singletonList(FacetCadastroGeral.TIPO_CADASTRO)
        );

        // Three "must" clauses: not deleted, text match on registration or address, and person
        // match. Paging and facets come from the first params object; the second only supplies the
        // person query.
        Query query = hibernateSearchQueryFields.getQueryBuilder().bool()
            .must(hibernateSearchQueryFields.createQueryWithSpecificField(FacetCadastroGeral.EXCLUSAO_LOGICA.getName(), "false"))
            .must(hibernateSearchQueryFields.createQueryFromSearchFields())
            .must(hibernateSearchQueryFieldsPessoa.createQueryFromSearchFields())
            .createQuery();

        FullTextQuery fullTextQuery = hibernateSearchService.searchEntities(hibernateSearchQueryFields, query, facets);

        return geraCadastroGeralSearchDTO(fullTextQuery, hibernateSearchQueryFields, facets);
    }

    /**
     * Builds the facet summary from the query's facet manager, then maps each hit to an address
     * DTO. Each hit also gets its own hasDebitoVencido lookup, so one page of N hits makes N extra
     * calls. The page total comes from getResultSize, not from the size of the returned list.
     */
    @SuppressWarnings("unchecked")
    private CadastroGeralSearchDTO geraCadastroGeralSearchDTO(FullTextQuery fullTextQuery, HibernateSearchParams hibernateSearchParams, List<SelectedFacetDTO> selectedFacetsDTO) {
        CadastroGeralSearchDTO dto = new CadastroGeralSearchDTO();
        dto.setFacets(hibernateSearchService.getFacetsDisponiveis(fullTextQuery.getFacetManager(), hibernateSearchParams.getFacets(), selectedFacetsDTO));

        List<EnderecoCadastroGeralDTO> enderecosCadastroGeralDTO = ((List<CadastroGeral>) fullTextQuery.getResultList())
            .stream()
            .map(cadastroGeral -> {
                EnderecoCadastroGeralDTO enderecoCadastroGeralDTO = cadastroGeral.toEnderecoCadastroGeralDTO();
                enderecoCadastroGeralDTO.setVencido(cadastroGeralService.hasDebitoVencido(enderecoCadastroGeralDTO.getIdCadastro()));
                return enderecoCadastroGeralDTO;
            })
            .collect(Collectors.toList());

        dto.setCadastros(new PageImpl<>(enderecosCadastroGeralDTO, hibernateSearchParams.getPageable(), fullTextQuery.getResultSize()));
        return dto;
    }

    public byte[] imprimirExtratoDebitos(FiltroExtratoDebitoDTO filtro) {
        // With "all registrations" set, the filter's list is replaced by every registration of the
        // person found from its first element. The list must therefore hold at least one entry.
        if (filtro.getTodosCadastros()) {
            filtro.setCadastros(cadastroGeralService.findCadastrosPessoa(filtro.getCadastros().get(0)));
        }
        final List<ExtratoDebitoDTO> parcelasAgrupadas = getExtratoAgrupadoParcela(filtro);

        final ConfiguracaoInscricaoCadastral configuracaoInscricaoCadastral = configuracaoInscricaoCadastralService.getConfiguracao();
        // Adds the masked inscription, built by the current inscription configuration from the six
        // location parts, to each row before it is handed to the report.
        parcelasAgrupadas.forEach(parcela -> parcela.setInscricaoCadastralComMascara(
            configuracaoInscricaoCadastral.formatarInscricaoCadastral(parcela.getQuadricula(), parcela.getDistrito(),
                parcela.getSetor(), parcela.getQuadra(), parcela.getLoteInscricaoCadastral(), parcela.getUnidade())
        ));

        // The report reads the rows from the dataset named "main"; its parameters come from
        // extratoDebitoParamLoader.
        final DatasetLoader<ExtratoDebitoDTO> mainDatasetLoader = DatasetLoaders.fromRecords(parcelasAgrupadas, ExtratoDebitoDTO.class);

        final ReportDatasource datasource = ReportDatasource.builder()
            .add("main", mainDatasetLoader)
            .params(extratoDebitoParamLoader)
            .build();

        // Fills the extrato-debitos.jrxml template with that datasource and returns the PDF as
        // bytes.
        return EloReportFactory.jasper()
            .reportFile(reportFileResolverFactory.fromFile("extrato-debitos.jrxml"))
            .setReportDatasource(datasource)
            .build()
            .exportToPdf();
    }
}
