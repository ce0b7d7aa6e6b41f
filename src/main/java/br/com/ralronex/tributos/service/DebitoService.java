/*
 * Reads tax debts (debitos) through DebitoRepository, together with their parcels, tributes,
 * cancellations and credits, builds print requests for two reports, and saves a debt with its
 * parcel-tributo rows. Most query methods pass straight to the repository.
 * findDebitosParcelasByIdAndParcela adds cartório and livro lookups to a detail DTO. Both print
 * methods build one filter string on the debt's six-part key and reuse it unchanged for every
 * subreport item. The service keeps no mutable state beyond its injected repositories and loaders.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.service.support.ReadOnlyService;
import br.com.ralronex.tributos.domain.Cartorio;
import br.com.ralronex.tributos.domain.Debito;
import br.com.ralronex.tributos.domain.Livro;
import br.com.ralronex.tributos.domain.LivroId;
import br.com.ralronex.tributos.dto.DebitoConsultaCancelamentoPorParcelaDTO;
import br.com.ralronex.tributos.dto.DebitoConsultaCreditoPorParcelaDTO;
import br.com.ralronex.tributos.dto.DebitoConsultaDTO;
import br.com.ralronex.tributos.dto.DebitoConsultaTributoPorParcelaDTO;
import br.com.ralronex.tributos.dto.DebitoDetalheParcelasDTO;
import br.com.ralronex.tributos.dto.DebitoDividaAtivaAvulsaDTO;
import br.com.ralronex.tributos.dto.DebitoGeracaoDividaAtivaAvulsaDTO;
import br.com.ralronex.tributos.dto.DebitoIdDTO;
import br.com.ralronex.tributos.dto.FiltroConsultaDebitoDTO;
import br.com.ralronex.tributos.dto.FiltroConsultaDebitoDividaAtivaAvulsaDTO;
import br.com.ralronex.tributos.dto.ImprimirRelatorioDTO;
import br.com.ralronex.tributos.dto.SubReportDTO;
import br.com.ralronex.tributos.dto.SubReportItemDTO;
import br.com.ralronex.tributos.dto.dividaativa.LivroDTO;
import br.com.ralronex.tributos.params.DebitoParams;
import br.com.ralronex.tributos.params.NextSubdividaValueParams;
import br.com.ralronex.tributos.report.loader.EspelhoCarneParamLoader;
import br.com.ralronex.tributos.report.loader.HistoricoDebitoParamLoader;
import br.com.ralronex.tributos.repository.CartorioRepository;
import br.com.ralronex.tributos.repository.DebitoParcelaTributoRepository;
import br.com.ralronex.tributos.repository.DebitoRepository;
import br.com.ralronex.tributos.repository.LivroRepository;

import com.google.common.collect.Sets;

import java.util.List;
import java.util.Objects;
import java.util.Optional;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class DebitoService extends ReadOnlyService<Debito, Long> {

    private final DebitoParcelaTributoRepository debitoParcelaTributoRepository;
    private final DebitoRepository debitoRepository;
    private final HistoricoDebitoParamLoader historicoDebitoParamLoader;
    private final EspelhoCarneParamLoader espelhoCarneParamLoader;
    private final CartorioRepository cartorioRepository;
    private final LivroRepository livroRepository;

    public DebitoService(DebitoParcelaTributoRepository debitoParcelaTributoRepository,
            DebitoRepository debitoRepository,
            HistoricoDebitoParamLoader historicoDebitoParamLoader,
            CartorioRepository cartorioRepository,
            LivroRepository livroRepository,
            EspelhoCarneParamLoader espelhoCarneParamLoader,
            GeraBoletoService geraBoletoService) {
        super();
        this.debitoParcelaTributoRepository = debitoParcelaTributoRepository;
        this.debitoRepository = debitoRepository;
        this.historicoDebitoParamLoader = historicoDebitoParamLoader;
        this.cartorioRepository = cartorioRepository;
        this.livroRepository = livroRepository;
        this.espelhoCarneParamLoader = espelhoCarneParamLoader;
    }

    /**
     * Builds the consultation view from three repository reads keyed by the same id: the header
     * DTO first, then its parcel list and its tribute list attached to it, so the header read must
     * return a non-null DTO for the setters to run.
     */
    public DebitoConsultaDTO getDebitosConsulta(Long id) {
        DebitoConsultaDTO debitoConsultaDTO = debitoRepository.findDebitoConsulta(id);
        debitoConsultaDTO.setDebitoConsultaParcela(debitoRepository.findDebitosParcelasConsulta(id));
        debitoConsultaDTO.setDebitoConsultaTributo(debitoRepository.findDebitosTributosConsulta(id));
        return debitoConsultaDTO;
    }

    /**
     * Loads the detail of one parcel of a debt and adds related data only when the DTO carries its
     * key: a non-null idCartorio triggers a cartório lookup and a non-null numeroLivro triggers a
     * livro lookup; with both null the DTO is returned as the repository built it.
     */
    public DebitoDetalheParcelasDTO findDebitosParcelasByIdAndParcela(Long id, Long parcela) {
        DebitoDetalheParcelasDTO debitoDetalheParcelasDTO = debitoRepository.findDebitosParcelasByIdAndParcela(id, parcela);

        if (Objects.nonNull(debitoDetalheParcelasDTO.getIdCartorio())) {
            Cartorio cartorio = cartorioRepository.findOne(debitoDetalheParcelasDTO.getIdCartorio());
            debitoDetalheParcelasDTO.setCartorio(cartorio);
        }

        if (Objects.nonNull(debitoDetalheParcelasDTO.getNumeroLivro())) {
            // Livro has a composite key, so entidade, exercicioLivroId and numeroLivro from the
            // DTO are combined in that order, and the loaded entity is converted with LivroDTO.of
            // before it is attached.
            LivroId livroId = LivroId.of(debitoDetalheParcelasDTO.getEntidade(),
                    debitoDetalheParcelasDTO.getExercicioLivroId(),
                    debitoDetalheParcelasDTO.getNumeroLivro());

            Livro livro = livroRepository.findOne(livroId);
            debitoDetalheParcelasDTO.setLivro(LivroDTO.of(livro));
        }

        return debitoDetalheParcelasDTO;
    }

    /**
     * Prepares the debt history print request: the filter pins a single debt, the history
     * parameter loader supplies the report parameters, and the same filter is handed to each
     * subreport.
     */
    public ImprimirRelatorioDTO getImprimirHitoricoDebito(DebitoParams params) {
        ImprimirRelatorioDTO imprimirRelatorioDTO = new ImprimirRelatorioDTO();
        imprimirRelatorioDTO.setRelatorio(188);
        // The divida value fills the GuiaRecolhimento column; for entidade 1, exercicio 10, tipo
        // cadastro 2, cadastro geral 300, divida 4 and subdivida 0 the result is " td.Entidade = 1
        // and td.Exercicio = 10 and td.TipoCadastro = 2 and td.CadastroGeral = 300 and
        // td.GuiaRecolhimento = 4 and td.SubDivida = 0 ".
        imprimirRelatorioDTO.setFiltro(String.format(" td.Entidade = %d and td.Exercicio = %d and td.TipoCadastro = %d and td.CadastroGeral = %d and td.GuiaRecolhimento = %d and td.SubDivida = %d ",
                params.getEntidade(),
                params.getExercicio(),
                params.getTipoCadastro(),
                params.getCadastroGeral(),
                params.getDivida(),
                params.getSubDivida()));
        imprimirRelatorioDTO.setListParametros(historicoDebitoParamLoader.load());
        // The filter is read back from the DTO after setFiltro, so the subreports get exactly the
        // string stored on the main report.
        imprimirRelatorioDTO.setSubReports(createSubreportImprimirHistoricoDebito(imprimirRelatorioDTO.getFiltro()));
        return imprimirRelatorioDTO;
    }

    private SubReportDTO createSubreportImprimirHistoricoDebito(String filtro) {
        SubReportDTO subReportDTO = new SubReportDTO();
        // The items go into a HashSet, so their iteration order follows hashing rather than the
        // order written here; each item reuses the main report's filter.
        subReportDTO.setItems(Sets.newHashSet(
                new SubReportItemDTO("PARCELAS", filtro),
                new SubReportItemDTO("RECEITAS", filtro),
                new SubReportItemDTO("CONTENCIOSO", filtro),
                new SubReportItemDTO("AUTOINFRACAO", filtro),
                new SubReportItemDTO("debcontauto_obs", filtro)));
        return subReportDTO;
    }

    /**
     * Same shape as the history print, but it uses its own parameter loader and a three-item
     * subreport set.
     */
    public ImprimirRelatorioDTO getImprimirEspelhoCarne(DebitoParams params) {
        ImprimirRelatorioDTO imprimirRelatorioDTO = new ImprimirRelatorioDTO();
        imprimirRelatorioDTO.setRelatorio(248);
        // Like the history filter, this one matches on entidade, exercicio, tipo cadastro,
        // cadastro geral, guia and subdivida.
        imprimirRelatorioDTO.setFiltro(String.format(" td.Entidade = %d and td.Exercicio = %d and td.TipoCadastro = %d and td.CadastroGeral = %d and td.GuiaRecolhimento = %d and td.SubDivida = %d ",
                params.getEntidade(),
                params.getExercicio(),
                params.getTipoCadastro(),
                params.getCadastroGeral(),
                params.getDivida(),
                params.getSubDivida()));
        imprimirRelatorioDTO.setListParametros(espelhoCarneParamLoader.load());
        imprimirRelatorioDTO.setSubReports(createSubreportImprimirEspelhoCarne(imprimirRelatorioDTO.getFiltro()));
        return imprimirRelatorioDTO;
    }

    private SubReportDTO createSubreportImprimirEspelhoCarne(String filtro) {
        SubReportDTO subReportDTO = new SubReportDTO();
        subReportDTO.setItems(Sets.newHashSet(
                new SubReportItemDTO("RECEITAS", filtro),
                new SubReportItemDTO("PARCELAS", filtro),
                new SubReportItemDTO("TotalCarne", filtro)));
        return subReportDTO;
    }

    /**
     * These three per-parcel lookups pass the Debito entity and parcel number to the repository
     * unchanged and add no checks of their own.
     */
    public List<DebitoConsultaCancelamentoPorParcelaDTO> findCancelamentosPorParcela(Debito debito, Long parcela) {
        return debitoRepository.findCancelamentosPorParcela(debito, parcela);
    }

    public List<DebitoConsultaCreditoPorParcelaDTO> findCreditosPorParcela(Debito debito, Long parcela) {
        return debitoRepository.findCreditosPorParcelas(debito, parcela);
    }

    public List<DebitoConsultaTributoPorParcelaDTO> findTributosPorParcela(Debito debito, Long parcela) {
        return debitoRepository.findTributosPorParcelas(debito, parcela);
    }

    /**
     * Finds the debt with the highest subdivida for the same tipo cadastro, cadastro geral,
     * exercicio and divida (entidade is not part of the match) and returns that subdivida plus
     * one; when no debt matches, numbering starts at 0. Example: existing subdividas 0, 1 and 2
     * give 3.
     */
    public Long getNextValueSubdivida(NextSubdividaValueParams params) {
        return debitoRepository
                .findTopByTipoCadastroAndCadastroGeralCadastroGeralAndExercicioAndDividaDividaOrderBySubDividaDesc(
                        params.getTipoCadastro(), params.getCadastroGeral(), params.getExercicio(),
                        params.getDivida())
                .map(Debito::getSubDivida)
                .map(subdivida -> subdivida + 1)
                .orElse(0L);
    }
    
    public Optional<Debito> findByCompositeKey(Long entidade, Long exercicio, Long tipoCadastro,
            Long cadastroGeral, Long divida, Long subDivida) {
        return debitoRepository.findByCompositeKey(entidade, exercicio, tipoCadastro, cadastroGeral, divida,
                subDivida);
    }

    /**
     * Saves the debt first and then every DebitoParcelaTributo from getAllDebitoParcelaTributo;
     * both writes share the transaction, so a runtime failure in the second rolls back the first.
     * The value returned is the entity from the first save, not the argument.
     */
    @Transactional
    public Debito save(Debito debito) {
    	Debito entity = debitoRepository.save(debito);
    	debitoParcelaTributoRepository.saveAll(debito.getAllDebitoParcelaTributo());
        return entity;
    }

    public List<DebitoIdDTO> findDebitosIdRelacionadosPagamento(Long entidade, Long exercicioPagamento,
            Long pagamento) {
        return debitoRepository.findDebitosIdRelacionadosPagamento(entidade, exercicioPagamento, pagamento);
    }

    /**
     * Counts the constituted debts that match the filter and treats a count of zero as a
     * validation error, so callers only ever receive a positive total.
     */
    public Long totalDebitosConstituidos(FiltroConsultaDebitoDTO filtro) {
        Long total = debitoRepository.totalDebitosConstituidos(filtro);

        if (total > 0) {
            return total;
        } else {
            throw new EloValidationException("O filtro informado não encontrou nenhum registro.");
        }
    }

    /**
     * Runs the repository's constitution step for one calculation inside a transaction.
     */
    @Transactional
    public void constituirDebitosCalculo(Long idCalculo) {
        debitoRepository.constituirDebitosCalculo(idCalculo);
    }

    public List<DebitoDividaAtivaAvulsaDTO> findDebitosDividaAtivaAvulsa(FiltroConsultaDebitoDividaAtivaAvulsaDTO filtro) {
        return debitoRepository.findDebitosDividaAtivaAvulsa(filtro);
    }

	/**
	 * Passes the chosen debt row and the entidade to the repository's generation query unchanged.
	 */
	public List<DebitoGeracaoDividaAtivaAvulsaDTO> findDebitogeracaoCDAAvulsa(
			DebitoDividaAtivaAvulsaDTO debito, Long entidade) {
		return debitoRepository.findDebitogeracaoCDAAvulsa(debito, entidade);
	}
}
