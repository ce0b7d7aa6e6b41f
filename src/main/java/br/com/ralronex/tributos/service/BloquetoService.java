/*
 * Spring service for boleto records, every public method running in a transaction from the
 * class-level annotation. It finds boletos by number, id, nosso número, barcode, digitable line or
 * Pix txid, and saves them after the entity updates its own values. Free-text terms lose their
 * whitespace and are routed by shape to one repository query. Boletos picked for a manual batch
 * must pass validacaoBoleto first. Surcharge values are filled on each debit either from the
 * boleto's stored amounts or from CalculoAcrescimoService, using an AcrescimoDTO built from the
 * debit's parcel.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.service.support.ReadOnlyService;
import br.com.ralronex.tributos.domain.Bloqueto;
import br.com.ralronex.tributos.domain.BoletoDebito;
import br.com.ralronex.tributos.domain.DebitoParcela;
import br.com.ralronex.tributos.domain.Entidade;
import br.com.ralronex.tributos.domain.TipoCadastro;
import br.com.ralronex.tributos.dto.BoletoDTO;
import br.com.ralronex.tributos.dto.BoletoResumoDTO;
import br.com.ralronex.tributos.dto.DividaDTO;
import br.com.ralronex.tributos.dto.FiltroBoletoDTO;
import br.com.ralronex.tributos.dto.ListasNecessariasCalculaAcrescimoDTO;
import br.com.ralronex.tributos.dto.ValueBlockDashDTO;
import br.com.ralronex.tributos.dto.acrescimo.AcrescimoDTO;
import br.com.ralronex.tributos.dto.integracaoboleto.itau.CodigoBarrasQrCodePixItauDTO;
import br.com.ralronex.tributos.repository.BoletoRepository;
import br.com.ralronex.tributos.repository.EntidadeRepository;
import br.com.ralronex.tributos.service.acrescimo.calculo.CalculoAcrescimoService;

import java.time.LocalDate;
import java.util.Optional;
import java.util.regex.Pattern;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class BloquetoService extends ReadOnlyService<Bloqueto, Long>{

	/**
	 * A numeric term up to this length is searched as nosso número, and a longer one as barcode or
	 * digitable line; for example 17 digits go to findByNossoNumero and 18 digits go to
	 * findByCodigoBarrasOuLinhaDigitavel.
	 */
	private static final int MAX_DIGITOS_NOSSO_NUMERO = 17;

	private final EntidadeRepository entidadeRepository;
	private final BoletoRepository bloquetoRepository;
	private final ExercicioService exercicioService;
	private final ContextService contextService;
	private final CalculoAcrescimoService calculoAcrescimoService;

	@Autowired
	public BloquetoService(EntidadeRepository entidadeRepository, BoletoRepository bloquetoRepository,
						   ExercicioService exercicioService, ContextService contextService, CalculoAcrescimoService calculoAcrescimoService) {
		this.entidadeRepository = entidadeRepository;
		this.bloquetoRepository = bloquetoRepository;
		this.exercicioService = exercicioService;
		this.contextService = contextService;
		this.calculoAcrescimoService = calculoAcrescimoService;
	}

	/**
	 * The number alone is not unique, so the search is scoped to the principal entity and the
	 * exercise returned by ExercicioService.
	 */
	public Bloqueto findByBloqueto(Long bloqueto) {
		Entidade entidade = entidadeRepository.findByEntidadeprincipal();
		Long exercicio = exercicioService.getExercicio();
		return bloquetoRepository.findByBloqueto(entidade.getId(), exercicio, bloqueto);
	}

	public ValueBlockDashDTO getQuantidadeBoletosGerados(LocalDate data) {
		return new ValueBlockDashDTO(bloquetoRepository.getQuantidadeBoletosGerados(data));
	}

	/**
	 * atualizaValoresBoleto runs on the entity before persisting, so whatever it recalculates is
	 * written in the same save.
	 */
	public Bloqueto save(Bloqueto boleto) {
		boleto.atualizaValoresBoleto();
		return bloquetoRepository.save(boleto);
	}

	public BoletoResumoDTO findBoletoResumoById(Long id) {
		// An unknown id raises EloValidationException with the id in the message instead of
		// returning nothing.
		final Bloqueto boleto = bloquetoRepository.findById(id).orElseThrow(() -> new EloValidationException(String.format("Não foi possível encontrar o boleto com id: %d", id)));

		return BoletoResumoDTO.from(boleto);
	}

	public Page<BoletoDTO> findBoleto(FiltroBoletoDTO filtroBoletoDTO, Pageable pageable) {
		return bloquetoRepository.findBoleto(contextService.getEntidadePrincipal(), filtroBoletoDTO, pageable);
	}

	public Optional<Bloqueto> findByNossoNumero(String nossoNumero) {
		return bloquetoRepository.findByNossoNumero(nossoNumero);
	}

	/**
	 * The origin boleto is located by entity, payment exercise and number, and its entity,
	 * cadastro geral and tipo cadastro restrict the term search, so the new boleto must belong to
	 * the same registration as the origin.
	 */
	public BoletoDTO getBoletoLoteManualPorTermoEMesmoCadastroPagamento(String termo, Long entidade, Long exercicioPagamento, Long boletoPagamentoOrigem) {
		Bloqueto boletoOrigem = bloquetoRepository.findByBloqueto(entidade, exercicioPagamento, boletoPagamentoOrigem);
		Bloqueto boletoNovo = findBoletoByCamposBoleto(termo, boletoOrigem.getEntidade(), boletoOrigem
				.getCadastroGeral().getCadastroGeral(), boletoOrigem.getCadastroGeral()
				.getTipoCadastro());

		validacaoBoleto(boletoNovo);
		return BoletoDTO.from(boletoNovo);
	}

	public BoletoDTO getBoletoLoteManualPorTermo(String termo) {
		Bloqueto boleto = findBoletoByCamposBoleto(termo);
		validacaoBoleto(boleto);

		return BoletoDTO.from(boleto);
	}

	/**
	 * Checks run in order (paid, has a paid parcel, discount without deduction reason), and the
	 * first that holds throws, so a paid boleto always reports the paid message.
	 */
	private void validacaoBoleto(Bloqueto boleto) {
		if (boleto.getPago()) {
			throw new EloValidationException("Não é possível adicionar um boleto pago.");
		}

		if(boleto.validaSeBoletoComParcelaPaga()) {
			throw new EloValidationException("Não é possível adicionar um boleto com parcelas pagas.");
		}

		if (boleto.validaSePossuiDescontoSemMotivoDeducao()) {
			throw new EloValidationException("Boleto com desconto sem motivo informado, favor corrigí-lo.");
		}
	}

	public Bloqueto findBoletoByCamposBoleto(
			String termo, Long entidade, Long cadastroGeral,
			TipoCadastro tipoCadastro) {
		// Whitespace is removed so a digitable line typed in groups, such as "1234 5678", is
		// matched as "12345678".
		String termoSemEspacos = termo.replaceAll("\\s+", "");
		// Only pure digits are accepted here; this overload rejects the "number/year" form that
		// the single-argument overload supports.
		boolean padraoNumerico = Pattern.compile("\\d+").matcher(termoSemEspacos).matches();


		if (!padraoNumerico) {
			throw new EloValidationException("Termo inválido para pesquisa.");
		}

		return bloquetoRepository.findByCodigoBarrasOuLinhaDigitavelComMesmoCadastroPagamento(termoSemEspacos, entidade, cadastroGeral, tipoCadastro)
				.orElseThrow(() -> new EloValidationException("Não foi encontrado o boleto informado."));

	}

	public Bloqueto findBoletoByCamposBoleto(String termo) {
		String termoSemEspacos = termo.replaceAll("\\s+", "");
		// Matches "number/exercise", for example "123/2024", which is split into boleto 123 and
		// exercise 2024. Because "/" is not a digit, at most one of the two patterns can match.
		boolean padraoBoletoAno = Pattern.compile("\\d+/\\d+").matcher(termoSemEspacos).matches();
		boolean padraoNumerico = Pattern.compile("\\d+").matcher(termoSemEspacos).matches();
		Optional<Bloqueto> boleto;

		if (!padraoBoletoAno && !padraoNumerico) {
			throw new EloValidationException("Termo inválido para pesquisa.");
		} else if(padraoBoletoAno) {
			String[] boletoAno = termoSemEspacos.split("/");
			// A digit run too large for a long makes Long.valueOf throw NumberFormatException
			// rather than the validation exception.
			boleto = bloquetoRepository.findByBloquetoAndExercicioBloqueto(Long.valueOf(boletoAno[0]),
					Long.valueOf(boletoAno[1]));
		} else if(termoSemEspacos.length() <= MAX_DIGITOS_NOSSO_NUMERO) {
			boleto = findByNossoNumero(termoSemEspacos);
		} else {
			boleto = bloquetoRepository.findByCodigoBarrasOuLinhaDigitavel(termoSemEspacos);
		}

		// Every branch yields an Optional, so any miss ends in the same "not found" validation
		// exception.
		return boleto
				.orElseThrow(() -> new EloValidationException("Não foi encontrado o boleto informado."));
	}

	/**
	 * Debits are changed in place and nothing is saved here. The optional lists are passed
	 * unchanged to each calculation.
	 */
	public void calcularAcrescimos(Bloqueto boleto, LocalDate dataReferencia,
			Optional<ListasNecessariasCalculaAcrescimoDTO> listasNecessariasCalculaAcrescimoDTO) {

		boleto.getDebitos().forEach(boletoDebito -> {
			// Boolean.TRUE.equals treats a null flag as false, so such boletos take the calculated
			// path.
			if(Boolean.TRUE.equals(boleto.getUtilizaValorBloqueto())) {
				// With the boleto's own values in use, the stored principal, interest, fine and
				// correction are copied into the surcharge fields as they are.
				boletoDebito.setValorPrincipalAcrescimo(boletoDebito.getValorPrincipal());
				boletoDebito.setValorJurosAcrescimo(boletoDebito.getValorJuros());
				boletoDebito.setValorMultaAcrescimo(boletoDebito.getValorMulta());
				boletoDebito.setValorCorrecaoAcrescimo(boletoDebito.getValorCorrecao());
			} else {
				AcrescimoDTO acrescimo = createAcrescimoDto(boleto.getFormaPagamento(), dataReferencia, boletoDebito);
				// The calculation fills the DTO in place, and its values are read back afterwards.
				// The principal is also taken from the DTO, so it is whatever the calculation left
				// in valor.
				calculoAcrescimoService.calculaAcrescimos(acrescimo, listasNecessariasCalculaAcrescimoDTO);
				boletoDebito.setValorPrincipalAcrescimo(acrescimo.getValor());
				boletoDebito.setValorJurosAcrescimo(acrescimo.getValorJuros());
				boletoDebito.setValorMultaAcrescimo(acrescimo.getValorMulta());
				boletoDebito.setValorCorrecaoAcrescimo(acrescimo.getValorCorrecao());
			}
		});
	}

	public CodigoBarrasQrCodePixItauDTO findBloquetoNaoPagoAndcnab750arquivodetalhe(Long idBloqueto){
		final Bloqueto bloqueto = bloquetoRepository.findBloquetoNaoPagoAndcnab750arquivodetalhe(idBloqueto);
		// The unpaid boleto with its CNAB 750 file detail is mapped into the Itaú barcode and Pix
		// QR code DTO.
		return CodigoBarrasQrCodePixItauDTO.from(bloqueto);
	}

	/**
	 * The parcel's due date is used as both the current and the original due date. Discount
	 * calculation is switched off. The divida's exercise and entity come from the debit's
	 * parcel-tribute key, not from the divida record.
	 */
	private AcrescimoDTO createAcrescimoDto(Long formaPagamento, LocalDate dataReferencia, BoletoDebito boletoDebito) {
		DebitoParcela debitoParcela = boletoDebito.getId().getDebitoParcelaTributo().getDebitoParcela();
		AcrescimoDTO acrescimo = new AcrescimoDTO();
		acrescimo.setEntidade(boletoDebito.getId().getEntidade());
		acrescimo.setExercicio(boletoDebito.getId().getDebitoParcelaTributo().getExercicio());
		acrescimo.setDataLancamento(debitoParcela.getDataLancamento());
		acrescimo.setDataPrimeiraParcela(debitoParcela.getDebito().getDataPrimeiraParcela());
		acrescimo.setDataReferencia(dataReferencia);
		acrescimo.setDataVencimento(debitoParcela.getDataVencimento());
		acrescimo.setDataVencimentoOriginal(debitoParcela.getDataVencimento());
		acrescimo.setFormaCorrecao(debitoParcela.getDebito().getFormaCorrecao().getId());
		acrescimo.setParcelado(debitoParcela.getDebito().getParcelado());
		acrescimo.setSituacaoLegal(debitoParcela.getSituacaoLegal());
		acrescimo.setTributo(boletoDebito.getId().getDebitoParcelaTributo().getTributo());
		acrescimo.setValor(boletoDebito.getValorPrincipal());
		acrescimo.setFormaPagamento(formaPagamento);
		DividaDTO divida = new DividaDTO();
		divida.setId(debitoParcela.getDebito().getDivida().getId());
		divida.setExercicio(boletoDebito.getId().getDebitoParcelaTributo().getExercicio());
		divida.setDivida(debitoParcela.getDebito().getDivida().getDivida());
		divida.setEntidade(boletoDebito.getId().getDebitoParcelaTributo().getEntidade());
		acrescimo.setDivida(divida);
		acrescimo.setCalculaValorDesconto(Boolean.FALSE);
		return acrescimo;
	}

	public Optional<Bloqueto> findByTxid(String txid) {
		// Returns an empty Optional when no boleto carries this Pix txid.
		return bloquetoRepository.findByTxidPix(txid);
	}

	public Optional<Bloqueto> findByCodigoBarras(String codBarras) {
		// Exact barcode match only; free-text lookup with whitespace stripping is in
		// findBoletoByCamposBoleto.
		return bloquetoRepository.findByCodigoBarras(codBarras);
	}
}
