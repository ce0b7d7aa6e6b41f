/*
 * Settles negotiated payments on tax debts. It lists open debts with their calculated additions
 * and wraps simulated splits. It also finalizes a negotiation: it records every submitted parcel
 * as an origin, and splits at most one partially paid parcel into a paid-off debt and a new open
 * debt. It then issues one boleto and a manual payment lot for the fully paid debts. When the
 * split parcel's legal situation is 1 or 2, both new debts first receive copies of the original
 * registry rows and new items on its existing CDAs, and the original parcel is then cancelled. The
 * PagamentoNegociado entity is only built in memory until the final save.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.Bloqueto;
import br.com.ralronex.tributos.domain.CadastroGeral;
import br.com.ralronex.tributos.domain.Convenio;
import br.com.ralronex.tributos.domain.Debito;
import br.com.ralronex.tributos.domain.DebitoParcela;
import br.com.ralronex.tributos.domain.DebitoParcelaId;
import br.com.ralronex.tributos.domain.DebitoParcelaTributo;
import br.com.ralronex.tributos.domain.Divida;
import br.com.ralronex.tributos.domain.Documento;
import br.com.ralronex.tributos.domain.DocumentoItemDividaAtiva;
import br.com.ralronex.tributos.domain.DocumentoItemDividaAtivaId;
import br.com.ralronex.tributos.domain.FormaPagamento;
import br.com.ralronex.tributos.domain.LivroParcelaTributo;
import br.com.ralronex.tributos.domain.LivroParcelaTributoId;
import br.com.ralronex.tributos.domain.LivroRegistro;
import br.com.ralronex.tributos.domain.MotivoDeducao;
import br.com.ralronex.tributos.domain.PagNegDebOrigemId;
import br.com.ralronex.tributos.domain.Pagamento;
import br.com.ralronex.tributos.domain.PagamentoNegociado;
import br.com.ralronex.tributos.domain.PagamentoNegociadoDebNovo;
import br.com.ralronex.tributos.domain.PagamentoNegociadoDebOrigem;
import br.com.ralronex.tributos.domain.SituacaoPagNegociadoNovo;
import br.com.ralronex.tributos.domain.TipoCadastro;
import br.com.ralronex.tributos.domain.TipoEventoSituacaoParcelaEnum;
import br.com.ralronex.tributos.domain.cancelamento.CancelamentoDebito;
import br.com.ralronex.tributos.domain.pagamento.PagamentoLoteId;
import br.com.ralronex.tributos.domain.parcelamento.Parcelamento;
import br.com.ralronex.tributos.dto.AgrupamentoTributosDTO;
import br.com.ralronex.tributos.dto.CertidaoDividaAtivaDTO;
import br.com.ralronex.tributos.dto.DadosPagamentoNegociadoDTO;
import br.com.ralronex.tributos.dto.DebitoIdDTO;
import br.com.ralronex.tributos.dto.DebitoManualDTO;
import br.com.ralronex.tributos.dto.DebitoManualParcelaDTO;
import br.com.ralronex.tributos.dto.DebitoManualTributoDTO;
import br.com.ralronex.tributos.dto.DebitoPagamentoNegociadoComTotalizadorDTO;
import br.com.ralronex.tributos.dto.DebitoPagamentoNegociadoDTO;
import br.com.ralronex.tributos.dto.FiltroConsultaDebitoPagamentoNegociado;
import br.com.ralronex.tributos.dto.FiltroPagamentoNegociadoDTO;
import br.com.ralronex.tributos.dto.FiltroSimulacaoPagamentoNegociadoDTO;
import br.com.ralronex.tributos.dto.PagamentoNegociadoSituacaoEnum;
import br.com.ralronex.tributos.dto.ParametrosPagamentoNegociadoDTO;
import br.com.ralronex.tributos.dto.SituacaoLegal;
import br.com.ralronex.tributos.dto.StatusPagamentoNegociado;
import br.com.ralronex.tributos.dto.acrescimo.CalculaAcrescimoBaseDTO;
import br.com.ralronex.tributos.dto.cancelamento.CancelamentoParcelasFormDTO;
import br.com.ralronex.tributos.dto.pagamento.PagamentoLoteDTO;
import br.com.ralronex.tributos.dto.pagamento.PagamentoLoteManualDTO;
import br.com.ralronex.tributos.enums.OperacoesPagamentoNegociado;
import br.com.ralronex.tributos.params.NextSubdividaValueParams;
import br.com.ralronex.tributos.repository.DebitoEmAbertoRepository;
import br.com.ralronex.tributos.repository.GeraLivroRepository;
import br.com.ralronex.tributos.service.acrescimo.calculo.CalculoAcrescimoService;
import br.com.ralronex.tributos.service.cancelamento.CancelamentoDebitoService;
import br.com.ralronex.tributos.service.exception.CadastroNaoEncontradoException;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import javax.persistence.EntityManager;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;

/**
 * Generic CRUD service for PagamentoNegociado keyed by Long. Its inherited save persists the
 * finished negotiation, and Lombok generates the constructor that injects every final collaborator
 * below.
 */
@Service
@AllArgsConstructor
@Slf4j
public class PagamentoNegociadoService extends CrudService<PagamentoNegociado, Long> {
	private final CadastroGeralService cadastroGeralService;
	private final CalculoAcrescimoService calculoAcrescimoService;
	private final CancelamentoDebitoService cancelamentoDebitoService;
	private final CertidaoDividaAtivaService cdaService;
	/**
	 * Supplies the main entity that scopes the debt query, and the current exercise and date used
	 * for the payment lot and the default payment form.
	 */
	private final ContextService contextService;
	private final ConvenioService convenioService;
	private final DebitoEmAbertoRepository debitoEmAbertoRepository;
	private final DebitoParcelaService debitoParcelaService;
	private final DebitoService debitoService;
	private final DividaService dividaService;
	private final DocumentoItemDividaAtivaService documentoIDAService;
	private final DocumentoService documentoService;
	/**
	 * Used only to detach the freshly created boleto before it is turned into a payment lot.
	 */
	private final EntityManager em;
	private final FormaPagamentoService formaPagamentoService;
	private final GeraBoletoService geraBoletoService;
	private final GeraDebitoService geraDebitoService;
	private final GeraLivroRepository geraLivroRepository;
	private final LivroParcelaTributoService livroParcelaTributoService;
	private final PagamentoLoteManualService pagamentoLoteManualService;
	private final PagamentoService pagamentoService;
	private final SituacaoParcelaService situacaoParcelaService;

	/**
	 * carregar debitos
	 */
	public DebitoPagamentoNegociadoComTotalizadorDTO findDebitosPagamentoNegociado(final FiltroConsultaDebitoPagamentoNegociado filtro) {
		// Loads the open debts matching the filter, restricted to the context's main entity.
		List<DebitoPagamentoNegociadoDTO> debitos = debitoEmAbertoRepository
				.loadDebitosPagamentoNegociado(filtro, contextService.getEntidadePrincipal());

		/**
		 * calcular acréscimos
		 */
		if (!debitos.isEmpty()) {
			// The default payment form is resolved for the filter's exercise, or with an empty
			// Optional when none is given. It is looked up only when at least one debt exists, so
			// an empty result skips both the lookup and the calculation.
			FormaPagamento formaPagamento = formaPagamentoService.findFormaPagamentoPadrao(Optional.ofNullable(filtro.getExercicioFormaPagamento()));

			// Interest, fine and correction are computed against the filter's reference date, and
			// the rows are then regrouped by agruparPorParcela before being totalised.
			debitos = calculoAcrescimoService.calculaAcrescimos(debitos, formaPagamento.getId(), filtro.getDataReferencia());
			debitos = CalculaAcrescimoBaseDTO.agruparPorParcela(debitos);
		}

		// The totaliser is built from the list in every case, so an empty query yields an empty
		// result rather than an error.
		return new DebitoPagamentoNegociadoComTotalizadorDTO(debitos);
	}

	/**
	 * Método para gerar a simulação pedindo somente a lista de debitos
	 */
	public DebitoPagamentoNegociadoComTotalizadorDTO generateSimulacaoPagamentoNegociado(final FiltroSimulacaoPagamentoNegociadoDTO filtro) {
		// The split is computed by the filter itself and read back through getDebitos, so this
		// method only wraps the result and touches no repository.
		filtro.gerarRateioNegociacao();
		return new DebitoPagamentoNegociadoComTotalizadorDTO(filtro.getDebitos());
	}


	/**
	 * Método para Finalizar a tela de Pagamento Negociado, agrupando as parcelas por status, abatidos e parciais
	 */
	public PagamentoNegociado finalizarGeracaoPagamentoNegociado(ParametrosPagamentoNegociadoDTO parametrosPagamentoNegociadoDTO) {
		// Steps run in a fixed order. Origin records come first, then the partial parcel is split
		// and cancelled, and only then is the payment lot generated, because the paid-off half of
		// the split must be part of the boleto. The catch rethrows the same exception, so failures
		// propagate unchanged.
		try {
			log.debug("Foi inicializado a geração do pagamento negociado. ");
			DadosPagamentoNegociadoDTO dadosPagamento = parametrosPagamentoNegociadoDTO.getDadosPagamento();
			FiltroPagamentoNegociadoDTO filtro = parametrosPagamentoNegociadoDTO.getFiltroPagamentoNegociada();

			/**
			 * Debitos baixados de uma parcela.
			 */
			List<DebitoPagamentoNegociadoDTO> debitosTotalmenteBaixados = agruparDebitosPorStatus(parametrosPagamentoNegociadoDTO.getDebitos(), StatusPagamentoNegociado.TOTAL);
			List<DebitoPagamentoNegociadoDTO> debitoParcialBaixados = agruparDebitosPorStatus(parametrosPagamentoNegociadoDTO.getDebitos(), StatusPagamentoNegociado.PARCIAL);

			PagamentoNegociado pagamentoNegociado = montarNovoPagamentoNegociado(dadosPagamento, filtro);
			// Origin records are built for every submitted debt, partial ones included, and point
			// back to the still unsaved negotiation.
			List<PagamentoNegociadoDebOrigem> debOrigem = gerarListaDePagamentosDebOrigem(parametrosPagamentoNegociadoDTO.getDebitos(), pagamentoNegociado);
			pagamentoNegociado.setDebitosOrigem(debOrigem);

			/**
			 * tratar parcial
			 */
			if (debitoParcialBaixados.size() > 0) {
				// Only the first partial debt is split. The returned id belongs to the new debt
				// holding the paid share; that debt is reloaded and appended to the fully paid
				// list so the boleto below settles it with the others.
				DebitoIdDTO debitoId = tratarDebitosParcialmenteBaixados(dadosPagamento, filtro, debitoParcialBaixados.get(0), pagamentoNegociado);
				Debito debito = debitoService.findOne(debitoId.getIdDebito());
				debitosTotalmenteBaixados.add(DebitoPagamentoNegociadoDTO.fromDebito(debito));
			}

			/**
			 * Gerar Pagamento e boleto.
			 */
			List<Pagamento> pagamentosGeradosPelosDebitosTotais = gerarPagamentoDosDebitosAbatido(debitosTotalmenteBaixados, dadosPagamento, filtro);
			// Only the first payment of the generated lot is linked to the negotiation, so the lot
			// must yield at least one payment.
			pagamentoNegociado.setPagamentoGerado(pagamentosGeradosPelosDebitosTotais.get(0));

			log.debug("Pagamento negociado gerado com sucesso");
			// The negotiation, with its origin and new-debt collections set above, is written here
			// through the inherited save.
			return save(pagamentoNegociado, null);

		} catch (Exception ex) {
			throw ex;
		}
	}

	/**
	 * gerar boleto e pagamento dos debitos totalmente baixados
	 */
	private List<Pagamento> gerarPagamentoDosDebitosAbatido(List<DebitoPagamentoNegociadoDTO> debitosAbatidos, DadosPagamentoNegociadoDTO dadosPagamento, FiltroPagamentoNegociadoDTO filtro) {

		// buscar cadastro
		CadastroGeral cadastroGeral = getCadastroGeral(filtro.getTipoCadastro(), filtro.getCadastroGeral());
		// The cadastro lookup above throws CadastroNaoEncontradoException when the taxpayer record
		// is missing. The deduction motive goes into the boleto, and the convenio is reloaded by
		// the id the client sent.
		MotivoDeducao motivoDeducao = dadosPagamento.getMotivo();
		Convenio convenio = convenioService.findOne(dadosPagamento.getConvenio().getId());

		// A single boleto is created for all the debts passed in, using the negotiation's
		// deduction motive and the taxpayer record.
		Bloqueto boleto = geraBoletoService.createBoletoForPagamentoNegociado(debitosAbatidos, motivoDeducao, cadastroGeral);

		// Detaching makes the boleto unmanaged, so later changes to this instance are not flushed
		// to its row by the persistence context.
		em.detach(boleto);
		// The lot uses the convenio id, the negotiation's credit date, and the context's current
		// exercise and date.
		final PagamentoLoteManualDTO pagamentoLoteManualDTO = PagamentoLoteManualDTO.from(
				boleto,
				convenio.getId(),
				dadosPagamento.getDataCredito(),
				contextService.getExercicioAtual(),
				contextService.getDataAtual()
		);

		final PagamentoLoteDTO pagamentoLoteDTO = pagamentoLoteManualService.salvarPagamentoLote(pagamentoLoteManualDTO);

		// The saved lot's key (lote, exercise, entity) is rebuilt from the returned DTO to query
		// the payments belonging to that lot. The list is returned as found.
		PagamentoLoteId pagamentoLoteID = new PagamentoLoteId();
		pagamentoLoteID.setLote(pagamentoLoteDTO.getLote());
		pagamentoLoteID.setExercicio(pagamentoLoteDTO.getExercicio());
		pagamentoLoteID.setEntidade(pagamentoLoteDTO.getEntidade());

		List<Pagamento> pagamentos = this.pagamentoService.buscarPagamentosPorPagamentoLoteId(pagamentoLoteID);

		return pagamentos;
	}

	/**
	 * monta dados para salvar o pagamento negociado
	 */
	public PagamentoNegociado montarNovoPagamentoNegociado(DadosPagamentoNegociadoDTO dadosPagamento, FiltroPagamentoNegociadoDTO filtro) {
		// Builds the negotiation in memory without saving it. Convenio and motive must be present
		// because their ids are read, and the bank account comes from the reloaded convenio.
		// Cadastro and tipo are stored as text, and the situation is set to EFETIVADO through
		// setCancelado. Optional filter fields are copied only when non-null, so absent filters
		// leave the entity's defaults.
		Convenio convenio = convenioService.findOne(dadosPagamento.getConvenio().getId());
		PagamentoNegociado pagamentoNegociado = new PagamentoNegociado();
		pagamentoNegociado.setCadastroGeralfiltro(filtro.getCadastroGeral().toString());
		pagamentoNegociado.setTipoCadastrofiltro(filtro.getTipoCadastro().toString());
		pagamentoNegociado.setCancelado(PagamentoNegociadoSituacaoEnum.EFETIVADO);
		Optional.ofNullable(filtro.getNumeroCDA()).ifPresent(pagamentoNegociado::setCda);
		pagamentoNegociado.setContaBancaria(convenio.getContaBancaria());
		pagamentoNegociado.setConvenio(convenio);
		pagamentoNegociado.setDataCredito(dadosPagamento.getDataCredito());
		pagamentoNegociado.setDataNegociacao(dadosPagamento.getDtNegociacao());
		pagamentoNegociado.setDataReferencia(filtro.getDataReferencia());
		Optional.ofNullable(filtro.getAnoCDA()).ifPresent(pagamentoNegociado::setExercicioCDA);
		Optional.ofNullable(filtro.getExercicio()).ifPresent(pagamentoNegociado::setExercicioFiltro);
		Optional.ofNullable(filtro.getDivida()).ifPresent(pagamentoNegociado::setGuiaRecolhimentoFiltro);
		pagamentoNegociado.setMotivoDesconto(dadosPagamento.getMotivo().getId());
		Optional.ofNullable(filtro.getParcela()).ifPresent(pagamentoNegociado::setParcelaFiltro);
		Optional.ofNullable(filtro.getSituacaoLegal()).ifPresent(pagamentoNegociado::setSituacaoLegal);
		Optional.ofNullable(filtro.getSubDivida()).ifPresent(pagamentoNegociado::setSubDividaFiltro);
		Optional.ofNullable(filtro.getParcela()).ifPresent(pagamentoNegociado::setParcelaFiltro);
		pagamentoNegociado.setUsuario(dadosPagamento.getUsuario());
		pagamentoNegociado.setValorNegociado(dadosPagamento.getValorNegociado());
		Optional.ofNullable(filtro.getDataVencimentoFinal()).ifPresent(pagamentoNegociado::setVenctoFinal);
		Optional.ofNullable(filtro.getDataVencimentoInicial()).ifPresent(pagamentoNegociado::setVenctoInicial);
		return pagamentoNegociado;
	}

	/**
	 * Tratar debito parcialmente baixado
	 */
	private DebitoIdDTO tratarDebitosParcialmenteBaixados(DadosPagamentoNegociadoDTO dadosPagamento, FiltroPagamentoNegociadoDTO filtro,
			DebitoPagamentoNegociadoDTO debitoParcialBaixados, PagamentoNegociado pagamentoNegociado) {

		// Index 0 holds the paid share and index 1 the remaining share, in the order
		// recalcularDebitoParcial returns them.
		List<DebitoPagamentoNegociadoDTO> debitosParciaisTratados = recalcularDebitoParcial(debitoParcialBaixados);

		DebitoPagamentoNegociadoDTO debitoPNDTOAbatido = debitosParciaisTratados.get(0);
		DebitoPagamentoNegociadoDTO debitoPNDTONovo = debitosParciaisTratados.get(1);

		// gerar debito abatido
		DebitoIdDTO debitoIdDTOAbatido = gerarNovoDebito(debitoPNDTOAbatido);

		// gerar debito novo
		DebitoIdDTO DebitoIdDTONovo = gerarNovoDebito(debitoPNDTONovo);

		// Each new debt is linked to the original parcel: the paid one as ABATIDO, the remaining
		// one as ABERTO.
		List<PagamentoNegociadoDebNovo> debNovos = new ArrayList<>();
		debNovos.add(adicionarPagamentoNegociadoDebNovo(debitoIdDTOAbatido, debitoPNDTOAbatido, pagamentoNegociado, SituacaoPagNegociadoNovo.ABATIDO));
		debNovos.add(adicionarPagamentoNegociadoDebNovo(DebitoIdDTONovo, debitoPNDTONovo, pagamentoNegociado, SituacaoPagNegociadoNovo.ABERTO));
		pagamentoNegociado.setDebitosNovos(debNovos);
		// The negotiation records the rounded valorNovoDebito of both shares as produced by the
		// split.
		pagamentoNegociado.setValorDebitoBaixado(debitoPNDTOAbatido.getValorNovoDebito());
		pagamentoNegociado.setValorDebitoNovo(debitoPNDTONovo.getValorNovoDebito());

		// pegar situação legal
		if (debitoPossuiDividaAtiva(debitoParcialBaixados.getSituacaoLegal())) {
			// This branch runs only for legal situation 1 or 2. The payment form here uses the
			// current exercise, whereas the listing uses the filter's exercise.
			FormaPagamento formaPagamento = formaPagamentoService.findFormaPagamentoPadrao(Optional.ofNullable(contextService.getExercicioAtual()));
			// gerar CDA
			List<DebitoPagamentoNegociadoDTO> todosAcrescimos = new ArrayList<>();

			// DEBITO QUE VAI SE BAIXADO ABATIDO
			Debito novoDebitoQueSeraAbatido = debitoService.findOne(debitoIdDTOAbatido.getIdDebito());
			// Each new debt is reloaded and its Divida resolved by entity, exercise and code. The
			// Optional is unwrapped with get, so a missing dívida throws NoSuchElementException.
			novoDebitoQueSeraAbatido.setDivida(
					dividaService.findByEntidadeAndExercicioAndDivida(
									debitoIdDTOAbatido.getEntidade(),
									debitoIdDTOAbatido.getExercicio(),
									debitoIdDTOAbatido.getDivida())
							.get());
			// Rows of both new debts are pooled into one additions calculation, so they share the
			// same payment form and reference date.
			todosAcrescimos.addAll(DebitoPagamentoNegociadoDTO.fromDebitoForCalculaAcrescimo(novoDebitoQueSeraAbatido));

			// DEBITO QUE VAI FICAR ABERTO
			Debito novoDebitoQueVaiFicarAberto = debitoService.findOne(DebitoIdDTONovo.getIdDebito());
			novoDebitoQueVaiFicarAberto.setDivida(
					dividaService.findByEntidadeAndExercicioAndDivida(
									DebitoIdDTONovo.getEntidade(),
									DebitoIdDTONovo.getExercicio(),
									DebitoIdDTONovo.getDivida())
							.get());
			todosAcrescimos.addAll(DebitoPagamentoNegociadoDTO.fromDebitoForCalculaAcrescimo(novoDebitoQueVaiFicarAberto));

			List<DebitoPagamentoNegociadoDTO> acrescimos = calculoAcrescimoService.calculaAcrescimos(todosAcrescimos, formaPagamento.getId(), filtro.getDataReferencia());

			// Results are grouped by subdívida, so each new debt's own subdívida picks out its
			// rows below.
			final Map<Long, List<DebitoPagamentoNegociadoDTO>> acrescimosAgrupados =
					acrescimos.stream().collect(Collectors.groupingBy(CalculaAcrescimoBaseDTO::getSubDivida));


			List<DebitoPagamentoNegociadoDTO> acrescimosASeremAbatidos = acrescimosAgrupados.get(novoDebitoQueSeraAbatido.getSubDivida());
			List<DebitoPagamentoNegociadoDTO> acrescimosNovo = acrescimosAgrupados.get(novoDebitoQueVaiFicarAberto.getSubDivida());

			// Each new debt inherits the registry and CDA entries of the original parcel, valued
			// with its own additions.
			alterarDividaAtivaDosTributos(novoDebitoQueSeraAbatido, debitoPNDTOAbatido, acrescimosASeremAbatidos);
			alterarDividaAtivaDosTributos(novoDebitoQueVaiFicarAberto, debitoPNDTONovo, acrescimosNovo);
		}
		// The original parcel is cancelled in every case; in dívida ativa only after both new debits
		// have their livro and CDA rows.
		cancelarDebitoParcial(dadosPagamento, debitoParcialBaixados);

		return debitoIdDTOAbatido;
	}

	//tratando debito de origem e adicionando pagamento negociado ao mesmo
	private PagamentoNegociadoDebNovo adicionarPagamentoNegociadoDebNovo(
			DebitoIdDTO debitoNovo,
			DebitoPagamentoNegociadoDTO debitoAntigo,
			PagamentoNegociado pagamentoNegociado,
			SituacaoPagNegociadoNovo situacao) {
		// The new debt is reloaded by its generated id, and the original parcel is fetched by the
		// key derived from the DTO.
		Debito debito = debitoService.findOne(debitoNovo.getIdDebito());
		DebitoParcela debitoParcelaOrigem = debitoParcelaService.findOne(DebitoParcelaId.fromPagamentoNegociado(debitoAntigo));
		PagamentoNegociadoDebNovo debNovo = new PagamentoNegociadoDebNovo();
		debNovo.setPgtonegociado(pagamentoNegociado.getId());
		debNovo.setObservacao("Pagamento negociado novo gerado através do Oxy");
		debNovo.setSituacao(situacao);
		// Only the first parcel of the new debt is linked; gerarNovoDebito builds manual debts
		// with a single parcel.
		debNovo.setDebitoNovo(debito.getParcelas().get(0));
		debNovo.setDebitoOrigem(debitoParcelaOrigem);

		return debNovo;
	}

	// alterar valor dos tributos na dívida ativa e incluir os novos itens nas cdas existentes.
	private void alterarDividaAtivaDosTributos(Debito debito, DebitoPagamentoNegociadoDTO dadosParcelaOrigem, List<DebitoPagamentoNegociadoDTO> acrescimosCalculados) {
		// The new debt's parcel is taken as its first parcel, the only one gerarNovoDebito
		// creates.
		DebitoParcela parcelaNova = debito.getParcelas().get(0);

		DebitoParcelaId idParcelaAntiga = DebitoParcelaId.fromPagamentoNegociado(dadosParcelaOrigem);
		List<LivroParcelaTributo> livroTributosAntigos = livroParcelaTributoService.findByParcela(idParcelaAntiga);
		// The original parcel's registry rows are indexed by tributo code so each tribute of the
		// new parcel can find its counterpart.
		Map<String, List<LivroParcelaTributo>> livroTributoAgrupado = livroTributosAntigos.stream().collect(
				Collectors.groupingBy(
						tributoAntigo ->
								tributoAntigo.getId()
										.getDebitoParcelaTributo()
										.getTributo()));

		// criar os livros parcel tributos novos
		parcelaNova.getTributos().forEach(
				parcelaTributo -> {
					// Every tribute of the new parcel needs a matching additions row, because get
					// throws NoSuchElementException when none exists. Tributes with no original
					// registry row are then skipped inside geraNovoLivroParcelaTributo.
					DebitoPagamentoNegociadoDTO acrescimo = acrescimosCalculados.stream().filter(element -> element.getTributo().equals(parcelaTributo.getTributo())).findFirst().get();
					geraNovoLivroParcelaTributo(dadosParcelaOrigem, livroTributoAgrupado, parcelaTributo, acrescimo);
				});

		// vincular a parcela nova ao livro registro existente
		LivroRegistro livroRegistro = livroTributosAntigos.get(0).getId().getLivroRegistro();
		// The registry entry comes from the first original row, so the original parcel must have
		// at least one. The book's parcel-grouping flag is passed on to the parcel update.
		Boolean englobaParcela = livroRegistro.getId().getLivro().getEnglobaParcelas();

		// The new parcel situation is what the situation service yields for the event
		// BAIXA_INSCRICAO_DIVIDA_ATIVA applied to the parcel's current situation.
		Long novaSituacao = situacaoParcelaService.getNovaSituacaoParcela(
				TipoEventoSituacaoParcelaEnum.BAIXA_INSCRICAO_DIVIDA_ATIVA,
				situacaoParcelaService.findSituacaoParcelaById(parcelaNova.getSituacaoDebito().getId()))
				.getId();


		// Ties the new parcel to the existing registry entry and sets its legal situation to the
		// DIVIDA_ATIVA code together with the derived situation.
		geraLivroRepository.updateDebitoParcela(parcelaNova.getId(), livroRegistro, SituacaoLegal.DIVIDA_ATIVA.getCodigo(), novaSituacao, englobaParcela);

		// atualizar os valores na DocumentoItemDividaAtiva

		List<CertidaoDividaAtivaDTO> listaDeIdDasCertidoes = cdaService.findByDebitoParcela(idParcelaAntiga);
		// Every CDA that already lists the original parcel receives items for the new parcel.
		listaDeIdDasCertidoes.forEach(idCertidao -> {

			Documento documento = documentoService.findOne(idCertidao.getIdDocumento());
			// New items continue the document's numbering from its highest sequenciaItem, so the
			// document must already hold items. With a maximum of 7 and two kept tributes, the new
			// items get 8 and 9.
			AtomicLong ultimaSequencia = new AtomicLong(documento.getDocumentoItemDividaAtivas().stream()
					.map(DocumentoItemDividaAtiva::getId)
					.max(Comparator.comparing(DocumentoItemDividaAtivaId::getSequenciaItem))
					.get().getSequenciaItem());

			List<DocumentoItemDividaAtiva> documentoDividaAtivaNovos = parcelaNova.getTributos().stream()
					.map(tributoDaParcela -> {
						// Tributes absent from the original registry rows yield no item. The check
						// runs before incrementAndGet, so skipped tributes leave no gap in the
						// numbering.
						if (!livroTributoAgrupado.containsKey(tributoDaParcela.getTributo())) {
							return null;
						}
						DebitoPagamentoNegociadoDTO acrescimo = acrescimosCalculados.stream()
								.filter(element -> element.getTributo().equals(tributoDaParcela.getTributo()))
								.findFirst()
								.get();


						return novoDocumentoDividaAtiva(livroRegistro, idCertidao, documento, ultimaSequencia.incrementAndGet(), tributoDaParcela, acrescimo);

					})
					.filter(Objects::nonNull)
					.collect(Collectors.toList());


			// The new items are appended to the document's collection and the document is saved,
			// once per CDA.
			documento.getDocumentoItemDividaAtivas().addAll(documentoDividaAtivaNovos);
			documentoService.save(documento, null);
		});
	}

	/**
	 * Creates the registry row for one tribute of the new parcel by copying its original
	 * counterpart and applying the new values.
	 */
	private void geraNovoLivroParcelaTributo(
			DebitoPagamentoNegociadoDTO dadosParcelaOrigem,
			Map<String, List<LivroParcelaTributo>> livroTributoAgrupado,
			DebitoParcelaTributo debitoParcelaTributo,
			DebitoPagamentoNegociadoDTO calculoAcrescimosDTO
	) {
		// Reuses the first original row of the same tributo. When there is none, the tribute is
		// logged and skipped, so it gets neither a registry row here nor a CDA item later, since
		// both use the same map.
		Optional<LivroParcelaTributo> livroTributoAntigo = livroTributoAgrupado
				.getOrDefault(debitoParcelaTributo.getTributo(), Collections.EMPTY_LIST)
				.stream()
				.findFirst();
		if (livroTributoAntigo.isEmpty()) {
			log.info("Ignorando geração do livro tributo pois não foi encontrado o tributo {}, do debito {}, parecela {}",
					debitoParcelaTributo.getTributo(),
					dadosParcelaOrigem.getIdDebito(),
					dadosParcelaOrigem.getParcela()
			);
			return;
		}
		LivroParcelaTributo livroParcelaTributo = new LivroParcelaTributo();
		LivroParcelaTributoId id = new LivroParcelaTributoId();
		// The new key pairs the original registry entry with the new parcel tribute.
		id.setLivroRegistro(livroTributoAntigo.get().getId().getLivroRegistro());
		id.setDebitoParcelaTributo(debitoParcelaTributo);
		livroParcelaTributo.setId(id);

		BigDecimal valorNovoDebito = BigDecimal.ZERO;
		// The original value is the share's valorNovoDebito when the debt has no tribute grouping.
		// Otherwise it is the valorNovoDebito of the grouped tributo with the same code, and get
		// throws if that tributo is missing.
		if (dadosParcelaOrigem.getTributosAgrupados().isEmpty()) {
			valorNovoDebito = dadosParcelaOrigem.getValorNovoDebito();
		} else {
			valorNovoDebito = dadosParcelaOrigem.getTributosAgrupados().stream()
					.filter(ta -> ta.getTributo().equals(debitoParcelaTributo.getTributo()))
					.findFirst().get().getValorNovoDebito();
		}

		// Sub-dívida link, legal situation and note are copied from the original row. Principal,
		// interest, fine and correction come from the freshly calculated additions.
		livroParcelaTributo.setNovaSubDivida(livroTributoAntigo.get().getNovaSubDivida());
		livroParcelaTributo.setValor(calculoAcrescimosDTO.getValorPrincipal());
		livroParcelaTributo.setValorJuros(calculoAcrescimosDTO.getValorJuros());
		livroParcelaTributo.setValorMulta(calculoAcrescimosDTO.getValorMulta());
		livroParcelaTributo.setValorCorrecao(calculoAcrescimosDTO.getValorCorrecao());
		livroParcelaTributo.setValorOriginal(valorNovoDebito);
		livroParcelaTributo.setEstornado(Boolean.FALSE);
		livroParcelaTributo.setSituacaoLegal(livroTributoAntigo.get().getSituacaoLegal());
		livroParcelaTributo.setObservacao(livroTributoAntigo.get().getObservacao());

		livroParcelaTributoService.save(livroParcelaTributo, null);

	}

	/**
	 * Builds one CDA item for a new parcel tribute, numbered with the sequence handed in by the
	 * caller.
	 */
	private DocumentoItemDividaAtiva novoDocumentoDividaAtiva(
			LivroRegistro livroRegistro,
			CertidaoDividaAtivaDTO idCertidao,
			Documento documento,
			Long ultimaSequencia,
			DebitoParcelaTributo debitoParcelaTributo,
			DebitoPagamentoNegociadoDTO acrescimoDTO) {

		DocumentoItemDividaAtiva documentoItemDividaAtiva = new DocumentoItemDividaAtiva();
		DocumentoItemDividaAtivaId id = new DocumentoItemDividaAtivaId();
		// Document, type, entity and exercise of the key come from the certificate DTO, while the
		// debt fields below come from the new parcel's key.
		id.setDocumento(idCertidao.getDocumento());
		id.setSequenciaItem(ultimaSequencia);
		id.setTipoDocumento(idCertidao.getTipoDocumento());
		id.setEntidade(idCertidao.getEntidade());
		id.setExercicio(idCertidao.getExercicio());
		documentoItemDividaAtiva.setId(id);
		documentoItemDividaAtiva.setDocumento(documento);

		documentoItemDividaAtiva.setTipoCadastro(debitoParcelaTributo.getDebitoParcela().getId().getTipoCadastro());
		documentoItemDividaAtiva.setCadastroGeral(debitoParcelaTributo.getDebitoParcela().getId().getCadastroGeral());
		documentoItemDividaAtiva.setLivro(livroRegistro.getId().getLivro());
		documentoItemDividaAtiva.setExercicioDebito(debitoParcelaTributo.getDebitoParcela().getId().getExercicio());
		documentoItemDividaAtiva.setCodigoDivida(debitoParcelaTributo.getDebitoParcela().getId().getDivida());
		documentoItemDividaAtiva.setSubDivida(debitoParcelaTributo.getDebitoParcela().getId().getSubDivida());
		documentoItemDividaAtiva.setTributo(debitoParcelaTributo.getTributo());
		documentoItemDividaAtiva.setParcela(debitoParcelaTributo.getDebitoParcela().getId().getParcela());
		// The item value is the total with additions, and interest, fine and correction are also
		// stored separately. Sheet and inscription numbers are those of the shared registry entry.
		documentoItemDividaAtiva.setValor(acrescimoDTO.getValorTotal());
		documentoItemDividaAtiva.setValorJuros(acrescimoDTO.getValorJuros());
		documentoItemDividaAtiva.setValorMulta(acrescimoDTO.getValorMulta());
		documentoItemDividaAtiva.setValorCorrecao(acrescimoDTO.getValorCorrecao());
		documentoItemDividaAtiva.setNumeroFolha(livroRegistro.getNumeroFolha());
		documentoItemDividaAtiva.setNumeroInscricao(livroRegistro.getNumeroInscricao());

		return documentoItemDividaAtiva;
	}

	/**
	 * cancelar debito quando tratado quando o status é parcial
	 */
	private CancelamentoDebito cancelarDebitoParcial(DadosPagamentoNegociadoDTO dadosPagamento, DebitoPagamentoNegociadoDTO debitoParcial) {
		// Builds the cancellation form from the negotiation data and the original parcel and
		// delegates; the caller ignores the returned cancellation.
		CancelamentoParcelasFormDTO cancelamentoParcelasFormDTO = CancelamentoParcelasFormDTO.fromPagamentoNegociado(dadosPagamento, debitoParcial);
		return cancelamentoDebitoService.cancelamentoDebitoPorParcela(cancelamentoParcelasFormDTO);

	}

	/**
	 * Método para gerar um novo debito manual a partir do debito informado
	 */
	private DebitoIdDTO gerarNovoDebito(DebitoPagamentoNegociadoDTO debitoPagamentoNegociadoDTO) {
		// The original debt must exist. Its dívida code, exercise, cadastro and tipo determine the
		// next free subdívida, so the new debt keeps the original key except for a fresh
		// subdívida.
		Debito debito = debitoService.findById(debitoPagamentoNegociadoDTO.getIdDebito()).get();
		// recuperar nova subdivida e montar DebitoManual
		NextSubdividaValueParams params = new NextSubdividaValueParams();
		params.setDivida(debito.getDivida().getDivida());
		params.setExercicio(debito.getExercicio());
		params.setCadastroGeral(debito.getCadastroGeral().getCadastroGeral());
		params.setTipoCadastro(debito.getTipoCadastro());

		Long novaSequencia = debitoService.getNextValueSubdivida(params);

		DebitoManualDTO debitoManualDTO = new DebitoManualDTO();

		debitoManualDTO.setExercicio(debitoPagamentoNegociadoDTO.getExercicio());
		debitoManualDTO.setTipoCadastro(TipoCadastro.fromValue(debitoPagamentoNegociadoDTO.getTipoCadastro()));
		debitoManualDTO.setCadastroGeral(debitoPagamentoNegociadoDTO.getCadastroGeral());
		debitoManualDTO.setDivida(debitoPagamentoNegociadoDTO.getDivida());
		debitoManualDTO.setSubDivida(novaSequencia);
		// The launch date is the system date, not the context date used for the payment lot. The
		// correction form is copied from the original debt.
		debitoManualDTO.setDataLancamento(LocalDate.now());
		debitoManualDTO.setFormaCorrecao(debito.getFormaCorrecao().getId());

		// Montando TribudosDTO
		if (debitoPagamentoNegociadoDTO.getTributosAgrupados().isEmpty()) {
			DebitoManualTributoDTO debitoManualTributoDTO = new DebitoManualTributoDTO();
			debitoManualTributoDTO.setTributo(debitoPagamentoNegociadoDTO.getTributo());
			debitoManualTributoDTO.setValorTributo(debitoPagamentoNegociadoDTO.getValorNovoDebito());
			debitoManualTributoDTO.setValorRenuncia(BigDecimal.ZERO);
			debitoManualTributoDTO.setValorBaseCalculo(BigDecimal.ZERO);
			debitoManualDTO.getTributos().add(debitoManualTributoDTO);
		} else {
			debitoPagamentoNegociadoDTO.getTributosAgrupados().forEach(tributos -> {
				DebitoManualTributoDTO debitoManualTributoDTO = new DebitoManualTributoDTO();
				debitoManualTributoDTO.setTributo(tributos.getTributo());
				debitoManualTributoDTO.setValorTributo(tributos.getValorNovoDebito());
				debitoManualTributoDTO.setValorRenuncia(BigDecimal.ZERO);
				debitoManualTributoDTO.setValorBaseCalculo(BigDecimal.ZERO);
				debitoManualDTO.getTributos().add(debitoManualTributoDTO);
			});
		}

		DebitoManualParcelaDTO debitoManualParcelaDTO = new DebitoManualParcelaDTO();
		// A single parcel keeps the original parcel number, due date and legal situation, and its
		// situacao is set to the DIVIDA_ATIVA code. Its valor is the DTO's valorPrincipal, which
		// the split does not recalculate.
		debitoManualParcelaDTO.setParcela(debitoPagamentoNegociadoDTO.getParcela());
		debitoManualParcelaDTO.setSituacao(SituacaoLegal.DIVIDA_ATIVA.getCodigo().longValue());
		debitoManualParcelaDTO.setSituacaoLegal(debitoPagamentoNegociadoDTO.getSituacaoLegal().longValue());
		debitoManualParcelaDTO.setDataVencimento(debitoPagamentoNegociadoDTO.getDataVencimento());
		debitoManualParcelaDTO.setValor(debitoPagamentoNegociadoDTO.getValorPrincipal());
		debitoManualParcelaDTO.setValorBaseCalculo(BigDecimal.ZERO);

		debitoManualDTO.setParcelas(List.of(debitoManualParcelaDTO));

		// The generator returns the key of the created debt, which callers use to reload it.
		return geraDebitoService.geraDebitoManual(debitoManualDTO);
	}

	private List<PagamentoNegociadoDebOrigem> gerarListaDePagamentosDebOrigem(List<DebitoPagamentoNegociadoDTO> debitosBaixados, PagamentoNegociado
			pagamentoNegociado) {

		List<PagamentoNegociadoDebOrigem> pagamentoNegociadoDebOrigems = new ArrayList<>();
		// One origin record is built per submitted debt, whatever its status.
		debitosBaixados.forEach(element -> {
			DebitoParcelaId debitoParcelaId = new DebitoParcelaId();
			debitoParcelaId.setCadastroGeral(element.getCadastroGeral());
			debitoParcelaId.setDivida(element.getDivida());
			debitoParcelaId.setEntidade(element.getEntidade());
			debitoParcelaId.setExercicio(element.getExercicio());
			debitoParcelaId.setParcela(element.getParcela());
			debitoParcelaId.setSubDivida(element.getSubDivida());
			debitoParcelaId.setTipoCadastro(element.getTipoCadastro());

			// The parcel is a new object carrying only the key, not one loaded from the database.
			DebitoParcela debitoParcela = new DebitoParcela();
			debitoParcela.setId(debitoParcelaId);

			PagNegDebOrigemId pagNegDebOrigemId = new PagNegDebOrigemId();
			pagNegDebOrigemId.setDebitoParcela(debitoParcela);

			PagamentoNegociadoDebOrigem debOrigem = new PagamentoNegociadoDebOrigem();
			debOrigem.setPagamentoNegociado(pagamentoNegociado);
			debOrigem.setId(pagNegDebOrigemId);
			debOrigem.setCorrecao(element.getValorCorrecao());
			debOrigem.setDataVencimento(element.getDataVencimento());
			debOrigem.setJuros(element.getValorJuros());
			debOrigem.setMulta(element.getValorMulta());
			debOrigem.setOperacao(OperacoesPagamentoNegociado.BAIXAR_DEBITO.getTipo());

			// A parcelamento reference is set only when an id is present, again as an id-only
			// object.
			if (Objects.nonNull(element.getIdParcelamento())) {
				Parcelamento parcelamento = new Parcelamento();
				parcelamento.setId(element.getIdParcelamento());
				debOrigem.setParcelamento(parcelamento);
			}

			debOrigem.setReparcelado(element.getReparcelado());
			// Partial debts record the paid amount as totalDebito; every other status records
			// zero.
			if (StatusPagamentoNegociado.PARCIAL.equals(element.getStatus())) {
				debOrigem.setTotalDebito(element.getValorAbatido());
			} else {
				debOrigem.setTotalDebito(BigDecimal.ZERO);
			}

			debOrigem.setValor(element.getValorPrincipal());
			// valorTotal is principal plus additions; for example, 100.00 principal and 12.50
			// additions give 112.50.
			debOrigem.setValorTotal(element.getValorPrincipal().add(element.getValorAcrescimos()));

			pagamentoNegociadoDebOrigems.add(debOrigem);
		});


		return pagamentoNegociadoDebOrigems;
	}


	/**
	 * Método para recalcular parcelas
	 *
	 * @param debito DebitoPagamentoNegociadoDTO
	 * @return lista com o debito abatido e o debito restante
	 */
	public List<DebitoPagamentoNegociadoDTO> recalcularDebitoParcial(
			final DebitoPagamentoNegociadoDTO debito) {
		// The paid ratio is floored and the remaining ratio ceiled, both at ten decimals. When
		// abatido plus restante equals the total they sum to exactly 1; for total 300, abatido 100
		// and restante 200 they are 0.3333333333 and 0.6666666667. Any other sum raises
		// EloValidationException, and a zero total makes divide throw ArithmeticException.
		final BigDecimal valorTotal = debito.getValorTotal();

		BigDecimal valorDivisorioAbatido = debito.getValorAbatido().divide(valorTotal, 10, RoundingMode.FLOOR);
		BigDecimal valorDivisorioRestante = debito.getValorRestante().divide(valorTotal, 10, RoundingMode.CEILING);

		BigDecimal valorDivisorioTotal = valorDivisorioRestante.add(valorDivisorioAbatido);

		// stripTrailingZeros turns 1.0000000000 into 1. BigDecimal equals also compares scale, so
		// without the strip the check would never match ONE.
		if (BigDecimal.ONE.equals(valorDivisorioTotal.stripTrailingZeros())) {
			// The paid share is built and returned first; tratarDebitosParcialmenteBaixados relies
			// on that order.
			DebitoPagamentoNegociadoDTO debitoAbatido = recalcularTributosAgrupados(debito, valorDivisorioAbatido, debito.getValorAbatido());
			DebitoPagamentoNegociadoDTO debitoNovo = recalcularTributosAgrupados(debito, valorDivisorioRestante, debito.getValorRestante());
			return List.of(debitoAbatido, debitoNovo);
		}
		throw new EloValidationException("A soma dos valores percentuais não é completa, percentual abatido: " + valorDivisorioAbatido.toString() + ", percentual restante: " + valorDivisorioRestante.toString());
	}

	/**
	 * Método para recalcular o valor dos tributos agrupados
	 *
	 * @param debitoATratar          representa o debito ao tributo
	 * @param divisor                percertual a ser divido
	 *
	 * @return copia do debito com os valores recalculados
	 */
	public DebitoPagamentoNegociadoDTO recalcularTributosAgrupados(
			final DebitoPagamentoNegociadoDTO debitoATratar, final BigDecimal divisor, final BigDecimal valorParaRatear) {
		// Works on the clone and returns it with valorNovoDebito set on it or on its grouped
		// tributes.
		DebitoPagamentoNegociadoDTO tributoAgrupadoRecalculado = debitoATratar.clone();

		AtomicReference<BigDecimal> valorRateado = new AtomicReference<>(BigDecimal.ZERO);

		if (tributoAgrupadoRecalculado.getTributosAgrupados().isEmpty()) {
			// Without grouping, the share is total times ratio, rounded half-even to cents: 300 ×
			// 0.3333333333 = 99.99999999, which becomes 100.00.
			final BigDecimal valorNovoDebito = tributoAgrupadoRecalculado.getValorTotal().multiply(divisor).setScale(2, RoundingMode.HALF_EVEN);
			valorRateado.set(valorNovoDebito);
			tributoAgrupadoRecalculado.setValorNovoDebito(valorNovoDebito);
		} else {
			tributoAgrupadoRecalculado.getTributosAgrupados().forEach(tributo -> {
				// With grouping, each tribute is rounded on its own, so the sum can miss the
				// target. Three tributes of 100 with ratio 0.3333333333 each get 33.33, totalling
				// 99.99.
				final BigDecimal valorNovoDebito = tributo.getValorTotal().multiply(divisor).setScale(2, RoundingMode.HALF_EVEN);
				valorRateado.set(valorRateado.get().add(valorNovoDebito));
				tributo.setValorNovoDebito(valorNovoDebito);
			});
			// The remainder, 0.01 in that example, is added to the last tribute, which becomes
			// 33.34, and to the running sum.
			final BigDecimal diferenca = valorParaRatear.subtract(valorRateado.get());
			if (diferenca.signum() != 0) {
				tributoAgrupadoRecalculado.getTributosAgrupados().stream().reduce((a, b) -> b)
						.ifPresent(ultimo -> ultimo.setValorNovoDebito(ultimo.getValorNovoDebito().add(diferenca)));
				valorRateado.set(valorRateado.get().add(diferenca));
			}
		}

		// compareTo ignores scale, so 100.00 matches 100. A rounding remainder between tributes
		// is absorbed by the last tribute above.
		if (BigDecimal.valueOf(valorRateado.get().doubleValue()).setScale(2).compareTo(valorParaRatear) != 0) {
			// Raised when the rated sum, taken through double at two decimals, differs from
			// valorParaRatear. In the ungrouped case no remainder is spread, so the rounded share
			// must already match.
			throw new EloValidationException("Erro no rateio. Esperava " + valorParaRatear.toString() + " , dividiu " + valorRateado.get());
		}

		return tributoAgrupadoRecalculado;
	}

	/**
	 * True only for legal situation 1 or 2, false for any other value; a null argument fails when
	 * unboxed.
	 */
	public boolean debitoPossuiDividaAtiva(Integer situacaoLegal) {
		return BigDecimal.ONE.equals(BigDecimal.valueOf(situacaoLegal))
				|| BigDecimal.valueOf(2).equals(BigDecimal.valueOf(situacaoLegal));
	}

	/**
	 * agrupar debitos de uma parcela por status de baixa
	 */
	private List<DebitoPagamentoNegociadoDTO> agruparDebitosPorStatus(final List<DebitoPagamentoNegociadoDTO> debitos, final StatusPagamentoNegociado status) {
		// Keeps the debts whose status equals the given one; the caller later appends to the list
		// returned for TOTAL.
		return debitos.stream()
				.filter(element -> status.equals(element.getStatus()))
				.collect(Collectors.toList());

	}

	private CadastroGeral getCadastroGeral(Long tipoCadastro, Long cadastroGeral) {
		// Looks up the taxpayer record by type and number, and throws
		// CadastroNaoEncontradoException with the same pair when it is absent.
		return cadastroGeralService.findByTipoCadastroAndCadastroGeral(TipoCadastro.fromValue(tipoCadastro), cadastroGeral)
				.orElseThrow(() -> new CadastroNaoEncontradoException(TipoCadastro.fromValue(tipoCadastro), cadastroGeral));
	}

}
