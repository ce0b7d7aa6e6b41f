/*
 * Turns a selection of open debts into persisted payment slips (Bloqueto) and also builds a single
 * slip for negotiated payments. The main flow normalises the reference date, loads the chosen
 * debt/parcel pairs through an SQL filter, and checks that they share one configured agreement and
 * payment form. It then splits the debts into groups according to the slip type and hands each
 * group to createBoleto. That method resolves the registry, model, dates, payer and discount
 * reason, attaches the debt lines, and obtains the barcode either from online registration or from
 * a local generator. It saves the slip and, when the agreement uses Pix, adds a QR code and saves
 * again.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.enumerable.common.ModuloEnum;
import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.domain.Bloqueto;
import br.com.ralronex.tributos.domain.BoletoDebito;
import br.com.ralronex.tributos.domain.BoletoException;
import br.com.ralronex.tributos.domain.CadastroGeral;
import br.com.ralronex.tributos.domain.Convenio;
import br.com.ralronex.tributos.domain.DividaFormaPagamento;
import br.com.ralronex.tributos.domain.ModeloBoleto;
import br.com.ralronex.tributos.domain.MotivoDeducao;
import br.com.ralronex.tributos.domain.OrigemEmissao;
import br.com.ralronex.tributos.domain.ParametroEntidadeExercicioEnum;
import br.com.ralronex.tributos.domain.ParametroGeralEnum;
import br.com.ralronex.tributos.domain.Pessoa;
import br.com.ralronex.tributos.domain.Proprietario;
import br.com.ralronex.tributos.domain.TipoBloqueto;
import br.com.ralronex.tributos.domain.TipoCadastro;
import br.com.ralronex.tributos.domain.TipoVinculo;
import br.com.ralronex.tributos.dto.CodigoBarrasDTO;
import br.com.ralronex.tributos.dto.DebitoEmAbertoDTO;
import br.com.ralronex.tributos.dto.DebitoPagamentoNegociadoDTO;
import br.com.ralronex.tributos.dto.DebitoParcelaDTO;
import br.com.ralronex.tributos.dto.DividaFormaPagamentoConvenioDTO;
import br.com.ralronex.tributos.dto.GeraBoletoDTO;
import br.com.ralronex.tributos.dto.acrescimo.CalculaAcrescimoBaseDTO;
import br.com.ralronex.tributos.repository.BoletoRepository;
import br.com.ralronex.tributos.security.SecurityUtils;
import br.com.ralronex.tributos.service.acrescimo.calculo.CalculoAcrescimoService;
import br.com.ralronex.tributos.service.exception.CadastroNaoEncontradoException;
import br.com.ralronex.tributos.service.exception.CodigoBarrasException;
import br.com.ralronex.tributos.service.exception.ConvenioBoletoNotFoundException;
import br.com.ralronex.tributos.service.exception.DividaFormaPagamentoException;
import br.com.ralronex.tributos.service.exception.FormaPagamentoPadraoNotFoundException;
import br.com.ralronex.tributos.service.exception.GeraBoletoException;
import br.com.ralronex.tributos.service.exception.ModeloBoletoNotFoundException;
import br.com.ralronex.tributos.service.exception.NossoNumeroException;
import br.com.ralronex.tributos.service.exception.TipoCodigoBarrasBoletoNotFoundException;
import br.com.ralronex.tributos.service.integracaoboleto.IntegracaoBoletoRegistradoReceiver;
import br.com.ralronex.tributos.service.integracaoboleto.IntegracaoPixReceiver;

import com.google.common.base.Predicates;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.persistence.EntityManager;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import static java.lang.Boolean.FALSE;
import static java.lang.Boolean.TRUE;
import static java.lang.String.format;
import static java.util.Objects.isNull;
import static java.util.Objects.nonNull;
import static java.util.Optional.ofNullable;
import static java.util.stream.Collectors.groupingBy;
import static org.apache.commons.lang3.BooleanUtils.isFalse;
import static org.apache.commons.lang3.BooleanUtils.isTrue;

@Slf4j
@Service
@Transactional
@AllArgsConstructor
public class GeraBoletoService {

	private final BoletoRepository boletoRepository;

	private final CalculoAcrescimoService calculoAcrescimoService;

	private final ParametroEntidadeExercicioService parametroEntidadeExercicioService;

	private final ContextService contextService;

	private final CadastroGeralService cadastroGeralService;

	private final DividaFormaPagamentoService dividaFormaPagamentoService;

	private final ValidaEmissaoBoletoService validaEmissaoBoletoService;

	private final DebitoEmAbertoService debitoEmAbertoService;

	private final DebitoParcelaTributoService debitoParcelaTributoService;

	private final MotivoDeducaoService motivoDeducaoService;

	private final ParametroGeralService parametroGeralService;

	/**
	 * Used only in createBoleto, for agreements that register slips online, and only when the call
	 * is not super-simples.
	 */
	private final IntegracaoBoletoRegistradoReceiver integracaoBoletoRegistradoReceiver;

	/**
	 * Called after the first save, only when the slip's agreement has the Pix flag set; its
	 * failures are logged rather than propagated.
	 */
	private final IntegracaoPixReceiver integracaoPixReceiver;

	private final PessoaService pessoaService;

	/**
	 * Used only to flush right after saving a negotiated-payment slip.
	 */
	private final EntityManager em;

	/**
	 * Uses the default payment form from the entity/year parameter and the DTO's own
	 * constituted-only flag.
	 */
	public List<Bloqueto> geraBoleto(GeraBoletoDTO geraBoletoDTO) {
		return geraBoleto(geraBoletoDTO, getFormaPagamento(), geraBoletoDTO.getSomenteConstituidos());
	}
	
	/**
	 * Mutates the DTO before any debt is loaded. Carnet printing always forces today's date. When
	 * the grouped-slip parameter is off, a missing date is also set to today. When the parameter
	 * is on and no date is given, the date stays null, and calcularDataVencimento later falls back
	 * to each group's earliest due date.
	 */
	private void verificaDataReferenciaGuiaAgrupada(GeraBoletoDTO geraBoletoDTO) {
		Boolean utilizaDataReferencia =  parametroGeralService.getParamValueAsBoolean(ParametroGeralEnum.DATA_REFERENCIA_GUIA_AGRUPADA);
		if(TRUE.equals(geraBoletoDTO.getImpressaoCarne()) || (!utilizaDataReferencia && Objects.isNull(geraBoletoDTO.getDataReferencia()))) {
			geraBoletoDTO.setDataReferencia(contextService.getDataAtual());
		}
		// Runs after the defaulting above, so only a caller-supplied past date can fail here; a
		// null date skips the check.
		if (Objects.nonNull(geraBoletoDTO.getDataReferencia()) && geraBoletoDTO.getDataReferencia().isBefore(contextService.getDataAtual())) {
			throw GeraBoletoException.dataReferenciaMenor();
		}
	}

	/**
	 * Exceptions do not mark this transaction for rollback, so slips already saved for earlier
	 * groups are not rolled back when a later group fails.
	 */
	@Transactional(noRollbackFor = Exception.class)
	public List<Bloqueto> geraBoletoCarneCalculo(GeraBoletoDTO geraBoletoDTO, Long formaPagamento, Boolean somenteDebitosConstituidos) {
		return geraBoleto(geraBoletoDTO, formaPagamento, somenteDebitosConstituidos);
	}

	public List<Bloqueto> geraBoleto(GeraBoletoDTO geraBoletoDTO, Long formaPagamento,
									 Boolean somenteDebitosConstituidos) {
		verificaDataReferenciaGuiaAgrupada(geraBoletoDTO);
		// The slip year, which also selects the payment-form configuration, defaults to the
		// context's current year.
		Long exercicioBoleto = Objects.nonNull(geraBoletoDTO.getExercicio()) ? geraBoletoDTO.getExercicio() : contextService.getExercicioAtual();

		List<DebitoEmAbertoDTO> listDebitoEmAberto = debitoEmAbertoService.loadDebitoEmAberto(mountFiltro(geraBoletoDTO.getDebitos()),
				somenteDebitosConstituidos);
		// All checks run on the full debt list before any slip is built, so a single invalid debt
		// stops every group.
		validaEmissaoBoleto(exercicioBoleto, formaPagamento, listDebitoEmAberto);
		List<List<DebitoEmAbertoDTO>> geracaoBoleto = this.agregaDebitoPorTipoBoleto(geraBoletoDTO.getTipoBoleto(), listDebitoEmAberto);
		// Produces one slip per group; FALSE selects the regular path with surcharges and online
		// registration.
		return geracaoBoleto.stream()
				.map(debitos -> createBoleto(geraBoletoDTO, exercicioBoleto, formaPagamento, debitos, FALSE))
				.collect(Collectors.toList());
	}

	/**
	 * Simplified variant: it always uses today's reference date and the current year, includes
	 * non-constituted debts, and passes TRUE. That makes createBoleto keep the earliest due date
	 * as is, skip surcharge calculation and skip online registration.
	 */
	public List<Bloqueto> geraBoletoSuperSimples(GeraBoletoDTO geraBoletoDTO) {
		var formaPagamento = getFormaPagamento();
		Long exercicioAtual = contextService.getExercicioAtual();
		var somenteConstituidos = FALSE;

		geraBoletoDTO.setDataReferencia(contextService.getDataAtual());
		List<DebitoEmAbertoDTO> listDebitoEmAberto = debitoEmAbertoService.loadDebitoEmAberto(mountFiltro(geraBoletoDTO.getDebitos()),
				somenteConstituidos);
		validaEmissaoBoleto(exercicioAtual, formaPagamento, listDebitoEmAberto);
		List<List<DebitoEmAbertoDTO>> geracaoBoleto = this.agregaDebitoPorTipoBoleto(geraBoletoDTO.getTipoBoleto(), listDebitoEmAberto);
		return geracaoBoleto.stream()
				.map(debitos -> createBoleto(geraBoletoDTO, exercicioAtual, formaPagamento, debitos, TRUE))
				.collect(Collectors.toList());
	}

	/**
	 * Runs the checks in a fixed order: a non-empty selection first, then a configured payment
	 * form per debt, then a single agreement, then the external rules.
	 */
	private void validaEmissaoBoleto(Long exercicioAtual, Long formaPagamento, List<DebitoEmAbertoDTO> listaDebitosBoletoDTO) {
		if (listaDebitosBoletoDTO.isEmpty()) {
			throw GeraBoletoException.debitoNaoEmiteBoleto();
		}

		List<DividaFormaPagamentoConvenioDTO> listDividaFormaPagamentoConvenio = dividaFormaPagamentoService.findDividaFormaPagamentoByIdDebitoAndFormaPagamentoAndExercicio(
				listaDebitosBoletoDTO.stream().map(CalculaAcrescimoBaseDTO::getIdDebito).collect(Collectors.toList()), formaPagamento,
				exercicioAtual);

		validaFormaPagamento(listDividaFormaPagamentoConvenio, formaPagamento);
		validaConvenio(listDividaFormaPagamentoConvenio);
		validaEmissaoBoletoService.validaEmissaoBoleto(listaDebitosBoletoDTO);
	}

	/**
	 * Builds and saves one slip from a group. The group's first debt alone supplies the registry,
	 * entity and debt type used for the configuration lookup, so the caller's grouping decides
	 * which debts share those values.
	 */
	private Bloqueto createBoleto(GeraBoletoDTO geraBoletoDTO, Long exercicioAtual, Long formaPagamento,
								  List<DebitoEmAbertoDTO> debitos, Boolean isSuperSimples) {

		DebitoEmAbertoDTO debitoEmAbertoDTO = debitos.stream().findFirst().orElseThrow(BoletoException::debitoBoletoNotFound);
		CadastroGeral cadastroGeral = getCadastroGeral(debitoEmAbertoDTO.getTipoCadastro(), debitoEmAbertoDTO.getCadastroGeral());

		DividaFormaPagamento dividaFormaPagamento = dividaFormaPagamentoService.findByEntidadeAndExercicioAndDividaAndFormaPagamentoId(
				debitoEmAbertoDTO.getEntidade(), exercicioAtual, debitoEmAbertoDTO.getDivida(), formaPagamento);
		// A payment-form configuration without a slip model aborts the group with the entity,
		// year, debt type and form in the message.
		ModeloBoleto modeloBoleto = ofNullable(dividaFormaPagamento.getModeloBoleto())
				.orElseThrow(() ->
						new ModeloBoletoNotFoundException(debitoEmAbertoDTO.getEntidade(),
								exercicioAtual,
								debitoEmAbertoDTO.getDivida(),
								formaPagamento));

		// Makes sure the model has an agreement and a barcode type, both of which are dereferenced
		// when the barcode is built.
		validaModeloBoleto(modeloBoleto);

		Bloqueto boleto = new Bloqueto();
		// Origin defaults to AISE when the caller gives none.
		OrigemEmissao origemEmissao = ofNullable(geraBoletoDTO.getOrigemEmissao()).orElse(OrigemEmissao.AISE);
		boleto.setOrigemEmissao(origemEmissao);
		boleto.setEntidade(contextService.getEntidadePrincipal());
		boleto.setExercicioBloqueto(exercicioAtual);
		boleto.setTipoBloqueto(geraBoletoDTO.getTipoBoleto());
		boleto.setDataEmissao(contextService.getDataAtual());
		boleto.setDireitoDescontoCotaUnica(FALSE);
		boleto.setUtilizaValorBloqueto(FALSE);

		// Single-installment slips take both due date and payment limit from the configuration,
		// not from the debts.
		if (TipoBloqueto.COTA_UNICA.equals(geraBoletoDTO.getTipoBoleto())) {
			boleto.setDataVencimento(dividaFormaPagamento.getVencimento());
			boleto.setDataLimitePagamento(dividaFormaPagamento.getVencimento());
		} else {
			 // Earliest due date among the group's debts; a group can't be empty here because
			 // findFirst above already threw.
			 LocalDate menorDataVencimento = debitos.stream()
					.map(CalculaAcrescimoBaseDTO::getDataVencimento)
					.min(Comparator.comparing(LocalDate::toEpochDay))
					.orElseThrow(BoletoException::debitoBoletoNotFound);

			if (isSuperSimples) {
				boleto.setDataVencimento(menorDataVencimento);
				boleto.setDataLimitePagamento(menorDataVencimento);
			} else {

				// The due date is the later of the reference date and the earliest due date; the
				// limit then adds the configured validity days for PARCELADO slips.
				boleto.setDataVencimento(calcularDataVencimento(geraBoletoDTO.getDataReferencia(), menorDataVencimento));
				boleto.setDataLimitePagamento(getDataLimiteVencimento(geraBoletoDTO.getTipoBoleto(), boleto.getDataVencimento(), dividaFormaPagamento));
			}
		}
		// A blank or missing user in the DTO falls back to the security context user.
		var usuario = ofNullable(geraBoletoDTO.getUsuario())
				.filter(StringUtils::isNotBlank)
				.orElseGet(SecurityUtils::getUserAise);
		boleto.setUsuario(usuario);
		boleto.setFormaPagamento(formaPagamento);
		boleto.setModeloBloqueto(modeloBoleto);
		boleto.setObservacao(geraBoletoDTO.getObservacao());
		boleto.setCadastroGeral(cadastroGeral);
		// An explicit person id wins; otherwise the payer is derived from the registry by
		// getPessoaBoleto.
		Pessoa pessoa = ofNullable(geraBoletoDTO.getPessoa()).map(this::getPessoa)
				.orElseGet(() -> getPessoaBoleto(cadastroGeral));
		boleto.setPessoa(pessoa);

		// A supplied deduction reason must exist, otherwise a validation error is raised naming
		// its id.
		if (nonNull(geraBoletoDTO.getMotivoDeducao())) {
			var motivoDeducao = motivoDeducaoService.findById(geraBoletoDTO.getMotivoDeducao())
					.orElseThrow(() -> new EloValidationException(
							format("Não foi possível encontrar o motivo dedução %d.", geraBoletoDTO.getMotivoDeducao().intValue())));
			boleto.setMotivoDeducao(motivoDeducao);
		}

		// The repository assigns the slip code before debts are attached and before the barcode
		// step, which receives the whole slip.
		boletoRepository.geraCodigoBoleto(boleto);

		// Surcharges are computed on a carnet's reference date (today after
		// verificaDataReferenciaGuiaAgrupada) or else on the slip's own due date; super-simples
		// debts go through unchanged.
		List<DebitoEmAbertoDTO> debitosEmAberto = isSuperSimples.booleanValue() ? debitos :
				calculoAcrescimoService.calculaAcrescimos(debitos, formaPagamento,
						geraBoletoDTO.getImpressaoCarne() ? geraBoletoDTO.getDataReferencia() : boleto.getDataVencimento());

		boleto.getDebitos().addAll(debitosEmAberto.stream()
				.map(boletoDebitoDTO -> {
					// Each debt line needs its parcel-tax record; a missing id stops the whole
					// slip with a validation error.
					var debitoParcelaTributo = debitoParcelaTributoService.findById(boletoDebitoDTO.getIdDebitoParcelaReceita())
							.orElseThrow(() -> new EloValidationException(format("Debito Parcela Tributo %d não encontrado.", boletoDebitoDTO.getIdDebitoParcelaReceita())));

					return BoletoDebito.of(boleto, debitoParcelaTributo, boletoDebitoDTO);
				}).collect(Collectors.toList()));
		// Totals are recomputed after all lines are attached, and before the discount check that
		// reads the resulting discount value.
		boleto.atualizaValoresBoleto();

		// A positive discount needs a reason: the caller's reason is kept, otherwise the
		// configuration's reason is used, and if neither exists generation fails.
		if (boleto.getValorDesconto().compareTo(BigDecimal.ZERO) > 0 && isNull(boleto.getMotivoDeducao())) {
			if (isNull(dividaFormaPagamento.getMotivoDeducao())) {
				throw new EloValidationException(format("Não foi possível gerar o boleto, pois este possui valor de desconto mas não possui motivo de desconto configurado. Forma pagamento %d, dívida %d, exercício de %d.",
						formaPagamento, debitoEmAbertoDTO.getDivida(), exercicioAtual));
			}
			boleto.setMotivoDeducao(dividaFormaPagamento.getMotivoDeducao());
		}

		CodigoBarrasDTO codigoBarrasDTO;
		Convenio convenio = modeloBoleto.getConvenio();
		// Online registration is used only when the agreement enables it and the call is not
		// super-simples; every other case uses the barcode type's local number generator.
		if (isTrue(convenio.getRegistraBoletoOnline()) && isFalse(isSuperSimples)) {
			codigoBarrasDTO = integracaoBoletoRegistradoReceiver.receiveRequest(boleto);
		} else {
			codigoBarrasDTO = convenio.getTipoCodigoBarras().getNossoNumero().gerar(boleto);
		}
		// Rejects the result before it is stored if the number, barcode or typeable line is
		// missing.
		validaDadosCodigoBarras(codigoBarrasDTO);
		boleto.setCodigoBarras(codigoBarrasDTO);
		boleto.setNossoNumero(codigoBarrasDTO.getNossoNumero());

		// The slip is saved before the Pix step so that step works on the persisted entity.
		Bloqueto boletoSalvo = boletoRepository.save(boleto);

		// Any error while creating the QR code or on the second save is logged and swallowed. The
		// caller still gets the slip, without the QR code if generation failed.
		try{
			if (isTrue(boletoSalvo.getModeloBloqueto().getConvenio().getUtilizaPix())){
				boletoSalvo = integracaoPixReceiver.gerarQrCodePix(boletoSalvo);
				boletoSalvo = boletoRepository.save(boletoSalvo);
			}
		} catch (Exception e){
			log.error("Erro ao gerar o codigo qrcode do pix", e);
		}
		return boletoSalvo;
	}

	/**
	 * Builds one grouped slip for a negotiated payment. The list must be non-empty because its
	 * first entry alone selects the payment-form configuration, using that entry's own year. The
	 * slip itself is stamped with the current year, a due date of today, and the slip's own stored
	 * value.
	 */
	public Bloqueto createBoletoForPagamentoNegociado(List<DebitoPagamentoNegociadoDTO> debitos, MotivoDeducao motivoDeducao, CadastroGeral cadastroGeral) {
		DebitoPagamentoNegociadoDTO primeiroDebito = debitos.get(0);
		DividaFormaPagamento dividaFormaPagamento = dividaFormaPagamentoService.findByEntidadeAndExercicioAndDividaAndFormaPagamentoId(
				primeiroDebito.getEntidade(),
				primeiroDebito.getExercicio(),
				primeiroDebito.getDivida(),
				getFormaPagamento());
		ModeloBoleto modeloBoleto = ofNullable(dividaFormaPagamento.getModeloBoleto())
				.orElseThrow(() ->
						new ModeloBoletoNotFoundException(primeiroDebito.getEntidade(),
								primeiroDebito.getExercicio(),
								primeiroDebito.getDivida(),
								getFormaPagamento()));

		Bloqueto boleto = new Bloqueto();
		boleto.setOrigemEmissao(OrigemEmissao.AISE_WEB);
		boleto.setEntidade(contextService.getEntidadePrincipal());
		boleto.setExercicioBloqueto(contextService.getExercicioAtual());
		boleto.setTipoBloqueto(TipoBloqueto.AGRUPADO);
		boleto.setDataEmissao(contextService.getDataAtual());
		boleto.setDireitoDescontoCotaUnica(FALSE);
		boleto.setUtilizaValorBloqueto(TRUE);
		boleto.setUsuario(SecurityUtils.getUserAise());
		boleto.setFormaPagamento(getFormaPagamento());
		boleto.setMotivoDeducao(motivoDeducao);
		boleto.setDataVencimento(contextService.getDataAtual());
		boleto.setModeloBloqueto(modeloBoleto);
		boleto.setObservacao(null);
		boleto.setCadastroGeral(cadastroGeral);
		boleto.setPessoa(getPessoaBoleto(cadastroGeral));
		boleto.setMotivoDeducao(motivoDeducao);

		boletoRepository.geraCodigoBoleto(boleto);

		List<BoletoDebito> boletos = new ArrayList<>();

		// An entry with no grouped taxes becomes one slip line; otherwise each grouped tax becomes
		// its own line and the entry itself is not added. For example, two entries, one plain and
		// one holding three taxes, give four lines.
		debitos.stream().forEach(debito -> {
			if(debito.getTributosAgrupados().isEmpty()) {
				boletos.add(BoletoDebito.of(boleto, debito));
			}else{
				debito.getTributosAgrupados().forEach(tributo -> {
					boletos.add(BoletoDebito.of(boleto, tributo));
				});
			}
		});

		boleto.setDebitos(boletos);
		boleto.atualizaValoresBoleto();

		// This path always uses the local number generator, never online registration or Pix, and
		// sets the check digit to a fixed "0".
		CodigoBarrasDTO codigoBarrasDTO = modeloBoleto.getConvenio().getTipoCodigoBarras().getNossoNumero().gerar(boleto);
		validaDadosCodigoBarras(codigoBarrasDTO);
		boleto.setCodigoBarras(codigoBarrasDTO);
		boleto.setNossoNumero(codigoBarrasDTO.getNossoNumero());
		boleto.setDvNossoNumero("0");
		Bloqueto boletoSalvo = boletoRepository.save(boleto);
		// Flushing pushes the inserts to the database now, so constraint errors surface inside
		// this call rather than at commit.
		em.flush();
		return boletoSalvo;
	}

	/**
	 * The numeric type is mapped through TipoCadastro.fromValue; a missing registry raises
	 * CadastroNaoEncontradoException with the type and id.
	 */
	private CadastroGeral getCadastroGeral(Long tipoCadastro, Long cadastroGeral) {
		return cadastroGeralService.findByTipoCadastroAndCadastroGeral(TipoCadastro.fromValue(tipoCadastro), cadastroGeral)
				.orElseThrow(() -> new CadastroNaoEncontradoException(TipoCadastro.fromValue(tipoCadastro), cadastroGeral));
	}

	/**
	 * First fails on any row lacking an agreement, naming its debt type. Then it counts distinct
	 * agreements: rows with agreements A, A and B form two groups, so the selection is rejected.
	 */
	public void validaConvenio(List<DividaFormaPagamentoConvenioDTO> listDividaFormaPagamentoConvenio) {
		listDividaFormaPagamentoConvenio.stream()
				.filter(Predicates.not(DividaFormaPagamentoConvenioDTO::hasConvenio))
				.findAny()
				.ifPresent(debito -> {
					throw new GeraBoletoException(format("Não há convênio configurado para dívida %d.",
							debito.getDivida()));
				});

		if (listDividaFormaPagamentoConvenio.stream().collect(Collectors.groupingBy(DividaFormaPagamentoConvenioDTO::getConvenio)).size() > 1) {
			throw new GeraBoletoException("As dívidas selecionadas são de convênios diferentes.");
		}

	}

	/**
	 * PARCELADO makes one group per debt and parcel pair, so debt 1 with parcels 1 and 2 plus debt
	 * 2 with parcel 1 gives three slips. COTA_UNICA makes one group per debt, and any other type
	 * puts everything on one slip. Group order follows map iteration, not input order.
	 */
	private List<List<DebitoEmAbertoDTO>> agregaDebitoPorTipoBoleto(TipoBloqueto tipoBoleto, List<DebitoEmAbertoDTO> listaDebitosBoletoDTO) {
		List<List<DebitoEmAbertoDTO>> debitosAgrupadosPorBoleto = new ArrayList<>();
		if (TipoBloqueto.PARCELADO.equals(tipoBoleto)) {
			Map<Long, Map<Long, List<DebitoEmAbertoDTO>>> debitosAgrupadosPorParcela = listaDebitosBoletoDTO
					.stream()
					.collect(Collectors.groupingBy(CalculaAcrescimoBaseDTO::getIdDebito,
							groupingBy(CalculaAcrescimoBaseDTO::getParcela)));
			debitosAgrupadosPorParcela.forEach((idDebito, parcelas) -> parcelas.forEach(
					(parcela, values) -> debitosAgrupadosPorBoleto.add(values)));
			return debitosAgrupadosPorBoleto;
		}
		if (TipoBloqueto.COTA_UNICA.equals(tipoBoleto)) {
			Map<Long, List<DebitoEmAbertoDTO>> debitosAgrupadosPorDebito = listaDebitosBoletoDTO
					.stream()
					.collect(Collectors.groupingBy(CalculaAcrescimoBaseDTO::getIdDebito));
			debitosAgrupadosPorDebito.forEach((idDebito, debito) -> debitosAgrupadosPorBoleto.add(debito));
			return debitosAgrupadosPorBoleto;
		}
		debitosAgrupadosPorBoleto.add(listaDebitosBoletoDTO);
		return debitosAgrupadosPorBoleto;
	}

	/**
	 * For PARCELADO slips it looks up the configuration from the slip's own entity and year and
	 * adds its validity days; a due date of day 10 with 5 days gives day 15. A null configuration
	 * or validity, or any other type, returns the due date unchanged.
	 */
	public LocalDate getDataLimiteVencimentoBoletoEspecial(Bloqueto boleto, Long divida, Long formaPagamento) {
		if (TipoBloqueto.PARCELADO.equals(boleto.getTipoBloqueto())) {
			DividaFormaPagamento dividaFormaPagamento = dividaFormaPagamentoService.findByEntidadeAndExercicioAndDividaAndFormaPagamentoId(
					boleto.getEntidade(), boleto.getExercicioBloqueto(), divida, formaPagamento);
			return ofNullable(dividaFormaPagamento).map(DividaFormaPagamento::getValidade)
					.map(validade -> boleto.getDataVencimento().plusDays(validade))
					.orElse(boleto.getDataVencimento());
		}
		return boleto.getDataVencimento();
	}

	/**
	 * Se o tipo for PARCELADO e a forma de pagamento da dívida tiver validade definida,
	 * será adicionado o valor da validade na data de vencimento.
	 */
	public LocalDate getDataLimiteVencimento(TipoBloqueto tipoBloqueto, LocalDate dataVencimento,
											 DividaFormaPagamento dividaFormaPagamento) {
		// Same rule with the configuration already in hand; here the configuration must not be
		// null for PARCELADO, since its validity is read directly.
		if (TipoBloqueto.PARCELADO.equals(tipoBloqueto) && nonNull(dividaFormaPagamento.getValidade())) {
			return dataVencimento.plusDays(dividaFormaPagamento.getValidade());
		}
		return dataVencimento;
	}

	/**
	 * A missing default-payment-form parameter raises FormaPagamentoPadraoNotFoundException, and a
	 * non-numeric value fails in Long.valueOf.
	 */
	public Long getFormaPagamento() {
		return Long.valueOf(ofNullable(parametroEntidadeExercicioService.findByModuloAndParametro(
				ModuloEnum.MODULO_TRIBUTARIO.getValue(), ParametroEntidadeExercicioEnum.FORMA_PAGAMENTO_PADRAO.getValue()))
				.orElseThrow(FormaPagamentoPadraoNotFoundException::new).getValor());
	}

	private LocalDate calcularDataVencimento(LocalDate dataReferencia, LocalDate dataVencimentoParcela) {
		// Picks the later date: a reference on day 20 with a parcel due on day 15 gives day 20,
		// and a null reference keeps the parcel date.
		return ((Objects.isNull(dataReferencia)) || (dataVencimentoParcela.isAfter(dataReferencia))) ? dataVencimentoParcela : dataReferencia;
	}

	public void validaFormaPagamento(List<DividaFormaPagamentoConvenioDTO> listDividaFormaPagamentoConvenio, Long formaPagamento) {
		// Fails on the first row whose debt type has no configuration for the requested payment
		// form.
		listDividaFormaPagamentoConvenio.stream()
				.filter(Predicates.not(DividaFormaPagamentoConvenioDTO::hasFormaPagamento))
				.findAny()
				.ifPresent(debito -> {
					throw new DividaFormaPagamentoException(debito.getDivida(), formaPagamento);
				});
	}

	public void validaDadosCodigoBarras(CodigoBarrasDTO dto) {
		// Checks in order: a missing or empty nosso número raises NossoNumeroException, then a
		// missing barcode raises CodigoBarrasException, then a missing typeable line raises
		// linhaDigitavelNotFound.
		if (ofNullable(dto.getNossoNumero()).isPresent() && !dto.getNossoNumero().isEmpty()) {
			if (ofNullable(dto.getCodigoBarras()).isPresent() && !dto.getCodigoBarras().isEmpty()) {
				if (ofNullable(dto.getLinhaDigitavel()).isPresent() && !dto.getLinhaDigitavel().isEmpty()) {
					return;
				} else {
					throw NossoNumeroException.linhaDigitavelNotFound();
				}
			}
			throw new CodigoBarrasException();
		}
		throw new NossoNumeroException();
	}

	private Pessoa getPessoa(Long pessoa) {
		// An unknown person id becomes a validation error that includes the id.
		return pessoaService.findById(pessoa).orElseThrow(
				() -> new EloValidationException(String.format("Não foi possível encontrar pessoa com o id %d", pessoa)));
	}

	/**
	 * Business registries (mobiliário) bill the registry's own person directly. Others prefer the
	 * first owner flagged as main co-responsible with a CORESPONSAVEL link, then the first main
	 * owner with a PRINCIPAL link, and finally the registry's person.
	 */
	public Pessoa getPessoaBoleto(CadastroGeral cadastroGeral) {
		if (cadastroGeral.getTipoCadastro().isMobiliario()) {
			return cadastroGeral.getPessoa();
		}
		Optional<Proprietario> proprietario = cadastroGeral.getProprietarios().stream()
				.filter(prop -> isTrue(prop.getCoResponsavelPrincipal()) && nonNull(prop.getVinculo())
						&& TipoVinculo.CORESPONSAVEL.equals(prop.getVinculo().getTipoVinculo())).findFirst();
		if (proprietario.isPresent()) {
			return proprietario.get().getPessoa();
		}
		proprietario = cadastroGeral.getProprietarios().stream()
				.filter(prop -> isTrue(prop.getPrincipal()) && nonNull(prop.getVinculo())
						&& TipoVinculo.PRINCIPAL.equals(prop.getVinculo().getTipoVinculo())).findFirst();
		if (proprietario.isPresent()) {
			return proprietario.get().getPessoa();
		}
		return cadastroGeral.getPessoa();
	}

	// Monta o filtro SQL com os pares débito/parcela selecionados
	private String mountFiltro(List<DebitoParcelaDTO> parcelas) {
		// Each pair becomes a parenthesised condition, and the conditions are joined with "or".
		// Selecting parcels 1 and 2 of debt 5 gives two conditions on iddebito 5, one for each
		// parcel.
		return parcelas.stream()
				.map(parcela -> format(" (tribdebito.iddebito = %d " +
								" and tribdebitoparcela.parcela = %d) ",
						parcela.getIdDebito(),
						parcela.getParcela()))
				.collect(Collectors.joining(" or "));
	}

	/**
	 * An absent agreement is reported with the model id, and an absent barcode type with the
	 * agreement id.
	 */
	public void validaModeloBoleto(ModeloBoleto modeloBoleto) {
		if (!ofNullable(modeloBoleto.getConvenio()).isPresent()) {
			throw new ConvenioBoletoNotFoundException(modeloBoleto.getId());
		}

		if (!ofNullable(modeloBoleto.getConvenio().getTipoCodigoBarras()).isPresent()) {
			throw new TipoCodigoBarrasBoletoNotFoundException(modeloBoleto.getConvenio().getId());
		}
	}

}
