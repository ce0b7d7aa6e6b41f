/*
 * Reverses (estorna) items of an existing debt cancellation. Both public methods load the
 * cancellation, require its porTributo flag to be set, and pass a list of tributo DTOs to
 * estornar. The per-parcel entry first expands each requested parcel into all its matching items.
 * estornar blocks cancellations tied to logically excluded records and checks today's date for
 * movement. Then for each requested tributo it marks the first matching item as reversed, and
 * either returns the amount from the renúncia to the parcel tributo or only reopens the parcel,
 * following the flag stored on the cancellation. Finally it saves and records one observation per
 * debt.
 */
package br.com.ralronex.tributos.service.cancelamento;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.exception.RestException;
import br.com.ralronex.tributos.domain.DebitoParcela;
import br.com.ralronex.tributos.domain.DebitoParcelaTributo;
import br.com.ralronex.tributos.domain.DebitoTributo;
import br.com.ralronex.tributos.domain.DebitoTributoId;
import br.com.ralronex.tributos.domain.TipoEventoSituacaoParcelaEnum;
import br.com.ralronex.tributos.domain.cancelamento.CancelamentoDebito;
import br.com.ralronex.tributos.domain.cancelamento.CancelamentoDebitoItem;
import br.com.ralronex.tributos.domain.cancelamento.CancelamentoDebitoPk;
import br.com.ralronex.tributos.dto.CancelamentoDebitoDTO;
import br.com.ralronex.tributos.dto.CancelamentoDebitoParcelaDTO;
import br.com.ralronex.tributos.dto.CancelamentoDebitoTributoDTO;
import br.com.ralronex.tributos.dto.DebitoIdDTO;
import br.com.ralronex.tributos.repository.cancelamento.CancelamentoDebitoRepository;
import br.com.ralronex.tributos.service.DebitoObservacaoService;
import br.com.ralronex.tributos.service.DebitoTributoService;
import br.com.ralronex.tributos.service.SituacaoParcelaService;
import br.com.ralronex.tributos.service.ValidaDataMovimentacaoService;
import br.com.ralronex.tributos.util.UsuarioUtils;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;
import org.apache.logging.log4j.util.Strings;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Service;

@Service
public class EstornoCancelamentoDebitoService {

	private final static Logger LOGGER = LoggerFactory.getLogger(EstornoCancelamentoDebitoService.class);

	/**
	 * The reversal reason is cut to this many characters by StringUtils.abbreviate, which ends the
	 * shortened text with "..." within the limit.
	 */
	private static final Integer MAX_WIDTH_OBSERVACAO = 1000;

	private final CancelamentoDebitoRepository cancelamentoDebitoRepository;
	private final DebitoTributoService debitoTributoService;
	private final SituacaoParcelaService situacaoParcelaService;
	private final DebitoObservacaoService debitoObservacaoService;
	private final ValidaDataMovimentacaoService validaDataMovimentacaoService;

	public EstornoCancelamentoDebitoService(CancelamentoDebitoRepository cancelamentoDebitoRepository, DebitoTributoService debitoTributoService,
											SituacaoParcelaService situacaoParcelaService, DebitoObservacaoService debitoObservacaoService,
											ValidaDataMovimentacaoService validaDataMovimentacaoService) {
		this.cancelamentoDebitoRepository = cancelamentoDebitoRepository;
		this.debitoTributoService = debitoTributoService;
		this.situacaoParcelaService = situacaoParcelaService;
		this.debitoObservacaoService = debitoObservacaoService;
		this.validaDataMovimentacaoService = validaDataMovimentacaoService;
	}

	/**
	 * Every item matching a requested parcel becomes its own tributo DTO carrying that parcel's
	 * observation and process. The mode passed on is the one stored on the cancellation, not
	 * chosen by the caller.
	 */
	public CancelamentoDebitoDTO estornarPorParcela(CancelamentoDebitoPk cancelamentoDebitoPk, List<CancelamentoDebitoParcelaDTO> parcelas) {
		CancelamentoDebito cancelamentoDebito = getCancelamentoDebito(cancelamentoDebitoPk);

		List<CancelamentoDebitoTributoDTO> tributos = new ArrayList<>();

		parcelas.forEach(parcela -> cancelamentoDebito.getItens().stream()
				.filter(parcela::equalsCancelamentoDebitoItem)
				.forEach(cancelamentoDebitoItem -> {
					CancelamentoDebitoTributoDTO tributo = CancelamentoDebitoTributoDTO.from(cancelamentoDebitoItem);
					tributo.setObservacao(parcela.getObservacao());
					tributo.setIdProcesso(parcela.getIdProcesso());
					tributo.setExercicioProcesso(parcela.getExercicioProcesso());

					tributos.add(tributo);
				}));

		return estornar(cancelamentoDebito, tributos, cancelamentoDebito.getPorTributo());
	}

	public CancelamentoDebitoDTO estornarPorTributo(CancelamentoDebitoPk cancelamentoDebitoPk, List<CancelamentoDebitoTributoDTO> tributos) {
		CancelamentoDebito cancelamentoDebito = getCancelamentoDebito(cancelamentoDebitoPk);
		return estornar(cancelamentoDebito, tributos, cancelamentoDebito.getPorTributo());
	}

	/**
	 * Processing order is: the exclusion check, then date validation, then item changes, then the
	 * save and observations. A rejected cancellation therefore changes no items. The user is read
	 * once, so every item reversed in one call gets the same user.
	 */
	private CancelamentoDebitoDTO estornar(CancelamentoDebito cancelamentoDebito, List<CancelamentoDebitoTributoDTO> tributos,
										   Boolean porTributo) {
		if (cancelamentoDebitoRepository.possuiCadastroComExclusaoLogica(cancelamentoDebito.getId().getEntidade(),
				cancelamentoDebito.getId().getExercicio(), cancelamentoDebito.getId().getId())) {
			throw new EloValidationException("Este cancelamento não pode ser estornado por possuir débito(s) de cadastro(s) em Exclusão Lógica");
		}

		validaDataMovimentacaoService.validaMesEDia(cancelamentoDebito.getId().getEntidade(), LocalDate.now());
		String usuario = UsuarioUtils.getUsuarioAise();

		// Only the first item matching each tributo is reversed. A tributo with no match is passed
		// over without error, though it still counts toward the observation text.
		tributos.forEach(tributo -> cancelamentoDebito.getItens().stream()
				.filter(tributo::equalsCancelamentoDebitoItem)
				.findFirst().ifPresent(cancelamentoDebitoItem -> {
					// The reason is checked before the item is touched, so a blank one stops the
					// request with 400 and leaves that item unchanged.
					if (Strings.isBlank(tributo.getObservacao())) {
						throw new RestException(HttpStatus.BAD_REQUEST, "O motivo do estorno do cancelamento é obrigatório.");
					}

					cancelamentoDebitoItem.setEstornado(Boolean.TRUE);
					cancelamentoDebitoItem.setUsuarioEstorno(usuario);
					cancelamentoDebitoItem.setDataEstorno(LocalDate.now());
					cancelamentoDebitoItem.setProgramaEstorno("Oxy-Tributos");
					cancelamentoDebitoItem.setObservacao(StringUtils.abbreviate(tributo.getObservacao(), MAX_WIDTH_OBSERVACAO));
					cancelamentoDebitoItem.setIdProcesso(tributo.getIdProcesso());
					cancelamentoDebitoItem.setExercicioProcesso(tributo.getExercicioProcesso());

					// For a per-tributo cancellation, amounts go back to the parcel tributo. For a
					// per-parcel one, only the parcel's situation is touched: it goes through the
					// INSCRICAO event, and only when it is not already open.
					if (porTributo) {
						updateValoresDebito(cancelamentoDebitoItem);
					} else {
						DebitoParcela debitoParcela = cancelamentoDebitoItem.getId().getDebitoParcelaTributo().getDebitoParcela();

						if (!debitoParcela.getSituacaoDebito().isAberto()) {
							debitoParcela.setSituacaoDebito(situacaoParcelaService
									.getNovaSituacaoParcela(TipoEventoSituacaoParcelaEnum.INSCRICAO, debitoParcela.getSituacaoDebito()));
						}
					}
				}));

		cancelamentoDebitoRepository.save(cancelamentoDebito);
		addObservacaoCancelamento(cancelamentoDebito, tributos);

		return CancelamentoDebitoDTO.from(cancelamentoDebito);
	}

	/**
	 * Both a missing cancellation and a null porTributo end in 404. As a result, estornar never
	 * unboxes a null flag.
	 */
	private CancelamentoDebito getCancelamentoDebito(CancelamentoDebitoPk cancelamentoDebitoPk) {
		CancelamentoDebito cancelamentoDebito = cancelamentoDebitoRepository.findById(cancelamentoDebitoPk)
				.orElseThrow(() -> new RestException(HttpStatus.NOT_FOUND,
						String.format("Cancelamento de débito não encontrado. Entidade: %d, Exercício: %d, IdCancelamento: %d.",
								cancelamentoDebitoPk.getEntidade(), cancelamentoDebitoPk.getExercicio(), cancelamentoDebitoPk.getId())));

		if (Objects.nonNull(cancelamentoDebito.getPorTributo())) {
			return cancelamentoDebito;
		} else {
			throw new RestException(HttpStatus.NOT_FOUND, "Não é possível concluir a operação por falta de dados.");
		}
	}

	/**
	 * Mirrors the cancellation: the renúncia is reduced first, and then the parcel tributo value
	 * is restored.
	 */
	private void updateValoresDebito(CancelamentoDebitoItem cancelamentoDebitoItem) {
		updateDebitoTributo(cancelamentoDebitoItem);
		updateDebitoParcelaTributo(cancelamentoDebitoItem);
	}

	/**
	 * The DebitoTributo is located through DebitoTributoId.of on the item's parcel tributo, and
	 * the item's amount is subtracted from its renúncia. For example, 35.00 minus 25.00 leaves
	 * 10.00.
	 */
	private void updateDebitoTributo(CancelamentoDebitoItem cancelamentoDebitoItem) {
		DebitoParcelaTributo debitoParcelaTributo = cancelamentoDebitoItem.getId().getDebitoParcelaTributo();
		DebitoTributo debitoTributo = debitoTributoService.findOne(DebitoTributoId.of(debitoParcelaTributo));

		debitoTributo.setValorRenuncia(debitoTributo.getValorRenuncia().subtract(cancelamentoDebitoItem.getValor()));
		debitoTributoService.save(debitoTributo, null);

		LOGGER.info("Estornado valor renúncia do débito tributo. {}", debitoTributo);
	}

	/**
	 * The item's amount is added back to the parcel tributo, so 75.00 plus 25.00 returns it to
	 * 100.00. The owning parcel is then moved through INSCRICAO if its situation is not open.
	 */
	private void updateDebitoParcelaTributo(CancelamentoDebitoItem cancelamentoDebitoItem) {
		DebitoParcelaTributo debitoParcelaTributo = cancelamentoDebitoItem.getId().getDebitoParcelaTributo();
		debitoParcelaTributo.setValor(debitoParcelaTributo.getValor().add(cancelamentoDebitoItem.getValor()));

		if (!debitoParcelaTributo.getDebitoParcela().getSituacaoDebito().isAberto()) {
			debitoParcelaTributo.getDebitoParcela().setSituacaoDebito(situacaoParcelaService
					.getNovaSituacaoParcela(TipoEventoSituacaoParcelaEnum.INSCRICAO, debitoParcelaTributo.getDebitoParcela().getSituacaoDebito()));
		}

		LOGGER.info("Débito parcela com situação Aberto salvo. {}", debitoParcelaTributo);
	}

	/**
	 * Observations are grouped by debt from the requested tributos, listing distinct parcel
	 * numbers in ascending order, comma-separated, in the same format as the cancellation note.
	 */
	private void addObservacaoCancelamento(CancelamentoDebito cancelamentoDebito, List<CancelamentoDebitoTributoDTO> tributos) {
		Map<DebitoIdDTO, List<CancelamentoDebitoTributoDTO>> debitos = CancelamentoDebitoTributoDTO.getItensCanceladosByDebitos(tributos);
		debitos.forEach((debitoIdDTO, listaCancelamentoDebitoTributoDTO) -> {
			String parcelas = listaCancelamentoDebitoTributoDTO.stream().map(CancelamentoDebitoTributoDTO::getParcela)
					.distinct().sorted().map(Object::toString).collect(Collectors.joining(","));

			debitoObservacaoService.save(debitoIdDTO, String.format("Estorno de cancelamento de débito número %d/%d. Parcela(s) %s.",
					cancelamentoDebito.getId().getId(), cancelamentoDebito.getId().getExercicio(), parcelas));
		});
	}

}
