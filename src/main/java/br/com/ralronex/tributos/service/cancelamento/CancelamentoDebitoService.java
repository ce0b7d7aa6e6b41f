/*
 * Records debt cancellations and applies their effects. Both public entry points converge on
 * cancelamentoDebitoPorTributo: the per-parcel one expands each parcel into its tributos and
 * delegates, while the per-tributo one builds the CancelamentoDebito entity, validates the form,
 * and turns each tributo into an item. When the form is flagged porTributo, it adds the cancelled
 * amount to the DebitoTributo renúncia and subtracts it from the DebitoParcelaTributo value.
 * Affected parcels then change situation, and the header and a text observation per debt are
 * saved. cancelamentoDebitoEnglobado builds a one-tributo form itself and creates items for every
 * matching parcel tributo without changing debt values.
 */
package br.com.ralronex.tributos.service.cancelamento;

import br.com.ralronex.core.service.support.ReadOnlyService;
import br.com.ralronex.tributos.domain.DebitoParcela;
import br.com.ralronex.tributos.domain.DebitoParcelaId;
import br.com.ralronex.tributos.domain.DebitoParcelaTributo;
import br.com.ralronex.tributos.domain.DebitoTributo;
import br.com.ralronex.tributos.domain.LivroParcelaTributo;
import br.com.ralronex.tributos.domain.MotivoDeducao;
import br.com.ralronex.tributos.domain.TipoDeducao;
import br.com.ralronex.tributos.domain.TipoDeducaoEnum;
import br.com.ralronex.tributos.domain.TipoEventoSituacaoParcelaEnum;
import br.com.ralronex.tributos.domain.cancelamento.CancelamentoDebito;
import br.com.ralronex.tributos.domain.cancelamento.CancelamentoDebitoItem;
import br.com.ralronex.tributos.domain.cancelamento.CancelamentoDebitoPk;
import br.com.ralronex.tributos.dto.CancelamentoDebitoTributoDTO;
import br.com.ralronex.tributos.dto.DebitoIdDTO;
import br.com.ralronex.tributos.dto.cancelamento.CancelamentoParcelasFormDTO;
import br.com.ralronex.tributos.dto.cancelamento.CancelamentoTributosFormDTO;
import br.com.ralronex.tributos.repository.cancelamento.CancelamentoDebitoRepository;
import br.com.ralronex.tributos.security.SecurityUtils;
import br.com.ralronex.tributos.service.DebitoObservacaoService;
import br.com.ralronex.tributos.service.DebitoParcelaService;
import br.com.ralronex.tributos.service.DebitoParcelaTributoService;
import br.com.ralronex.tributos.service.DebitoTributoService;
import br.com.ralronex.tributos.service.SituacaoParcelaService;
import br.com.ralronex.tributos.service.ValidaCancelamentoDebitoService;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.transaction.Transactional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class CancelamentoDebitoService extends ReadOnlyService<CancelamentoDebito, CancelamentoDebitoPk> {

	private final static Logger LOGGER = LoggerFactory.getLogger(CancelamentoDebitoService.class);

	private final CancelamentoDebitoRepository cancelamentoDebitoRepository;
	private final SituacaoParcelaService situacaoParcelaService;
	private final DebitoParcelaTributoService debitoParcelasTributoService;
	private final DebitoTributoService debitoTributoService;
	private final DebitoParcelaService debitoParcelaService;
	private final DebitoObservacaoService debitoObservacaoService;
	private final ValidaCancelamentoDebitoService validaCancelamentoDebitoService;

	public CancelamentoDebitoService(CancelamentoDebitoRepository cancelamentoDebitoRepository, SituacaoParcelaService situacaoParcelaService,
									 DebitoParcelaTributoService debitoParcelasTributoService, DebitoTributoService debitoTributoService,
									 DebitoParcelaService debitoParcelaService, DebitoObservacaoService debitoObservacaoService,
									 ValidaCancelamentoDebitoService validaCancelamentoDebitoService) {
		this.cancelamentoDebitoRepository = cancelamentoDebitoRepository;
		this.situacaoParcelaService = situacaoParcelaService;
		this.debitoParcelasTributoService = debitoParcelasTributoService;
		this.debitoTributoService = debitoTributoService;
		this.debitoParcelaService = debitoParcelaService;
		this.debitoObservacaoService = debitoObservacaoService;
		this.validaCancelamentoDebitoService = validaCancelamentoDebitoService;
	}

	/**
	 * A parcel that findByDebitoParcela does not find is skipped without error and contributes no
	 * tributos. Each found parcel adds one tributo DTO for every entry returned by
	 * getTributosValorMaiorQueZero. A form with no resolvable parcels reaches
	 * cancelamentoDebitoPorTributo with only what CancelamentoTributosFormDTO.from put in its
	 * list.
	 */
	@Transactional
	public CancelamentoDebito cancelamentoDebitoPorParcela(CancelamentoParcelasFormDTO form) {
		CancelamentoTributosFormDTO cancelamentoTributosFormDTO = CancelamentoTributosFormDTO.from(form);

		form.getParcelas().forEach(parcelaForm -> debitoParcelaService
				.findByDebitoParcela(parcelaForm.getEntidade(), parcelaForm.getExercicio(), parcelaForm.getTipoCadastro(),
						parcelaForm.getCadastroGeral(), parcelaForm.getDivida(), parcelaForm.getSubDivida(), parcelaForm.getParcela())
				.ifPresent(debitoParcela -> debitoParcela.getTributosValorMaiorQueZero()
						.forEach(tributo -> cancelamentoTributosFormDTO.getParcelas().add(CancelamentoDebitoTributoDTO.from(tributo)))));

		return cancelamentoDebitoPorTributo(cancelamentoTributosFormDTO);
	}

	/**
	 * The renúncia is updated before the parcel tributo value. Both use the same
	 * valorCancelamento, so the amount moves from one to the other.
	 */
	private void updateValoresDebito(CancelamentoDebitoTributoDTO tributo, DebitoParcelaTributo debitoParcelaTributo) {
		updateDebitoReceita(tributo);
		updateDebitoParcelaTributo(tributo, debitoParcelaTributo);
	}

	/**
	 * The DebitoTributo is found through the id of the entity the DTO converts to, then the
	 * cancelled amount is added to its renúncia. For example, a renúncia of 10.00 with a
	 * cancellation of 25.00 becomes 35.00.
	 */
	private void updateDebitoReceita(CancelamentoDebitoTributoDTO tributo) {
		DebitoTributo debitoTributo = debitoTributoService.findOne(tributo.toEntityDebitoTributo().getId());
		debitoTributo.setValorRenuncia(debitoTributo.getValorRenuncia().add(tributo.getValorCancelamento()));
		debitoTributoService.save(debitoTributo, null);

		LOGGER.info("Débito tributo com valor renúncia, atualizado. {}", debitoTributo);
	}

	/**
	 * The cancelled amount is subtracted from the parcel tributo's current value, so 100.00
	 * cancelled by 25.00 is saved as 75.00. Nothing here checks that the amount fits within the
	 * value.
	 */
	private void updateDebitoParcelaTributo(CancelamentoDebitoTributoDTO tributo, DebitoParcelaTributo debitoParcelaTributo) {
		debitoParcelaTributo.setValor(debitoParcelaTributo.getValor().subtract(tributo.getValorCancelamento()));
		debitoParcelasTributoService.save(debitoParcelaTributo, null);

		LOGGER.info("Débito parcela com situação Cancelado salvo. {}", debitoParcelaTributo);
	}

	/**
	 * The user is set before toEntity, so the built entity can carry it. Validation runs before
	 * any lookup or update, so a rejected form changes no debt values. getPorTributo is a Boolean
	 * that is unboxed in the item loop and in the parcel loop, so it must not be null.
	 */
	@Transactional
	public CancelamentoDebito cancelamentoDebitoPorTributo(CancelamentoTributosFormDTO form) {
		form.setUsuario(SecurityUtils.getUserAise());
		CancelamentoDebito cancelamentoDebito = form.toEntity();
		validaCancelamentoDebitoService.validaCancelamento(form);

		form.getParcelas().stream().map(tributo -> {
			// The DebitoParcelaTributo is loaded per item. The same instance is linked into the
			// item and, when porTributo is set, reduced in value.
			DebitoParcelaTributo debitoParcelaTributo = debitoParcelasTributoService.findOne(tributo.getId());
			CancelamentoDebitoItem cancelamentoDebitoItem = tributo.toEntity(cancelamentoDebito, debitoParcelaTributo);
			cancelamentoDebitoItem.setValor(tributo.getValorCancelamento());
			if (form.getPorTributo()) {
				updateValoresDebito(tributo, debitoParcelaTributo);
			}

			return cancelamentoDebitoItem;
		}).forEach(cancelamentoDebito.getItens()::add);

		// A parcel changes situation in two cases: always for a per-parcel cancellation, and for a
		// per-tributo one only when the parcel's getValorTotal compares equal to zero. For
		// example, a porTributo cancellation that leaves a parcel total of 30.00 keeps its
		// situation, while a total of 0.00 moves it.
		Map<DebitoParcelaId, List<CancelamentoDebitoTributoDTO>> debitoParcelas = form.getItensCanceladosByParcelas();
		debitoParcelas.forEach((debitoParcelaId, cancelamentosDebitoTributoDTO) -> debitoParcelaService.findById(debitoParcelaId)
				.ifPresent(debitoParcela -> {
					if (!form.getPorTributo() || debitoParcela.getValorTotal().compareTo(BigDecimal.ZERO) == 0) {
						updateSituacaoDebito(debitoParcela, form.getTipoDeducao());
					}
				}));

		// The observation text reads the cancellation's id, so it is written after the header and
		// items are saved.
		cancelamentoDebitoRepository.save(cancelamentoDebito);
		addObservacaoCancelamento(cancelamentoDebito, form);
		return cancelamentoDebito;
	}

	/**
	 * The deduction type id is mapped through TipoDeducaoEnum to a settlement event.
	 * SituacaoParcelaService derives the new situation from that event and the parcel's current
	 * situation, and the parcel is saved.
	 */
	private void updateSituacaoDebito(DebitoParcela debitoParcela, TipoDeducao tipoDeducao) {
		TipoEventoSituacaoParcelaEnum eventoBaixa = TipoDeducaoEnum.fromValue(tipoDeducao.getId()).getEventoBaixa();

		debitoParcela.setSituacaoDebito(situacaoParcelaService.getNovaSituacaoParcela(eventoBaixa,
				debitoParcela.getSituacaoDebito()));

		debitoParcelaService.save(debitoParcela, null);
	}

	/**
	 * Items are grouped by debt, and each debt gets one observation listing its distinct parcel
	 * numbers in ascending order. For example, parcels 3, 1 and 3 become "1,3".
	 */
	private void addObservacaoCancelamento(CancelamentoDebito cancelamentoDebito, CancelamentoTributosFormDTO form) {
		Map<DebitoIdDTO, List<CancelamentoDebitoTributoDTO>> debitos = CancelamentoDebitoTributoDTO.getItensCanceladosByDebitos(form.getParcelas());
		debitos.forEach((debitoIdDTO, listaCancelamentoDebitoTributoDTO) -> {
			String parcelas = listaCancelamentoDebitoTributoDTO.stream().map(CancelamentoDebitoTributoDTO::getParcela)
					.distinct().sorted().map(Object::toString).collect(Collectors.joining(","));

			addObservacaoCancelamento(debitoIdDTO, cancelamentoDebito.getId().getId(), cancelamentoDebito.getId().getExercicio(), parcelas);
		});
	}

	/**
	 * The message gives the cancellation as id/exercício followed by the parcel list, e.g. "número
	 * 12/<exercício>. Parcela(s) 1,3.".
	 */
	private void addObservacaoCancelamento(DebitoIdDTO debitoIdDTO, Long idCancelamento, Long exercicioCancelamento, String parcelas) {
		debitoObservacaoService.save(debitoIdDTO, String.format("Cancelamento de débito número %d/%d. Parcela(s) %s.",
				idCancelamento, exercicioCancelamento, parcelas));
	}

	/**
	 * Builds a single-tributo form from a book entry. The cancellation exercício is the year of
	 * dataCancelamento, the parcel is fixed at 1, and the amount and situação legal come from the
	 * LivroParcelaTributo. The form is marked porTributo, but this method never calls
	 * updateValoresDebito, so debt values and parcel situations are left as they are.
	 */
	@Transactional
	public CancelamentoDebito cancelamentoDebitoEnglobado(LivroParcelaTributo livroParcelaTributo, DebitoIdDTO idDebito,
														  MotivoDeducao motivoDeducao, LocalDate dataCancelamento) {
		CancelamentoDebitoTributoDTO cancelamentoTributoDTO = new CancelamentoDebitoTributoDTO();
		cancelamentoTributoDTO.setId(livroParcelaTributo.getId().getDebitoParcelaTributo().getId());
		cancelamentoTributoDTO.setIdDebito(idDebito.getIdDebito());
		cancelamentoTributoDTO.setEntidade(idDebito.getEntidade());
		cancelamentoTributoDTO.setExercicio((long) dataCancelamento.getYear());
		cancelamentoTributoDTO.setTipoCadastro(idDebito.getTipoCadastro());
		cancelamentoTributoDTO.setCadastroGeral(idDebito.getCadastroGeral());
		cancelamentoTributoDTO.setDivida(idDebito.getDivida());
		cancelamentoTributoDTO.setSubDivida(idDebito.getSubDivida());
		cancelamentoTributoDTO.setParcela(1L);
		cancelamentoTributoDTO.setTributo(livroParcelaTributo.getId().getDebitoParcelaTributo().getTributo());
		cancelamentoTributoDTO.setValorCancelamento(livroParcelaTributo.getValor());
		cancelamentoTributoDTO.setSituacaoLegal(livroParcelaTributo.getSituacaoLegal());

		CancelamentoTributosFormDTO form = new CancelamentoTributosFormDTO();
		form.setEntidade(idDebito.getEntidade());
		form.setExercicio((long) dataCancelamento.getYear());
		form.setUsuario(SecurityUtils.getUserAise());
		form.setDataCancelamento(dataCancelamento);
		form.setMotivoCancelamento(motivoDeducao);
		// The situação legal value is unboxed with longValue, so it must not be null.
		form.setSituacaoLegal(livroParcelaTributo.getSituacaoLegal().getValue().longValue());
		form.setTipoDeducao(motivoDeducao.getTipoDeducao());
		form.getParcelas().add(cancelamentoTributoDTO);
		form.setPorTributo(Boolean.TRUE);

		CancelamentoDebito cancelamentoDebito = form.toEntity();
		validaCancelamentoDebitoService.validaCancelamento(form);

		// One item is created for every DebitoParcelaTributo of the debt that has this tributo,
		// whatever its parcel. Each item carries the same cancelled amount and the motivo. Each
		// match is reloaded through findOne before being linked.
		debitoParcelasTributoService.findByDebitoParcelaDebitoIdAndTributo(cancelamentoTributoDTO.getIdDebito(),
				cancelamentoTributoDTO.getTributo()).stream()
				.map(debitoParcelaTributo -> debitoParcelasTributoService.findOne(debitoParcelaTributo.getId()))
				.map(debitoParcelaTributo -> {
					CancelamentoDebitoItem cancelamentoDebitoItem = cancelamentoTributoDTO.toEntity(cancelamentoDebito, debitoParcelaTributo);
					cancelamentoDebitoItem.setValor(cancelamentoTributoDTO.getValorCancelamento());
					cancelamentoDebitoItem.setMotivoDesconto(motivoDeducao);
					return cancelamentoDebitoItem;
				}).forEach(cancelamentoDebito.getItens()::add);

		// Returns the instance that save gives back. The observation always names parcel 1, the
		// fixed value set on the DTO above.
		CancelamentoDebito cancelamentoDebitoSaved = cancelamentoDebitoRepository.save(cancelamentoDebito);
		addObservacaoCancelamento(idDebito, cancelamentoDebito.getId().getId(), cancelamentoDebito.getId().getExercicio(), cancelamentoTributoDTO.getParcela().toString());
		return cancelamentoDebitoSaved;
	}

}
