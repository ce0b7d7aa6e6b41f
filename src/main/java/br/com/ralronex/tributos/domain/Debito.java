/*
 * Persists one tax debt, keyed by entity, fiscal year, registry type, registry, guide and
 * sub-debt, and owns its instalments, tax lines, notes and processes through cascading lists. The
 * usual path is: fill the key fields, then call setChildrenId so the children carry the same key;
 * run validaGeracaoDebitoManual before saving a manual debt; use generateDebitoParcelaTributo to
 * split each tax line across the instalments. The minimum-value checks read limits from the linked
 * Divida, so that association must be loadable when they run. verifyAndApplyValorMinimoParcela can
 * drop instalments and rebuild their tax split.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.converter.BooleanToStringConverter;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.metamodel.annotation.MetaModelIgnore;
import br.com.ralronex.tributos.dto.CadastroGeralResumidoDTO;
import br.com.ralronex.tributos.exception.ParametroEntidadeExercicioNotFoundException;
import br.com.ralronex.tributos.service.exception.GeracaoDebitoManualException;
import br.com.ralronex.tributos.util.CalculoUtils;
import br.com.ralronex.tributos.util.CalculoValoresConstants;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Convert;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import org.apache.commons.lang.StringUtils;
import org.hibernate.annotations.JoinColumnOrFormula;
import org.hibernate.annotations.JoinColumnsOrFormulas;
import org.hibernate.annotations.JoinFormula;
import org.hibernate.validator.constraints.Length;

@Table(name = "TRIBDEBITO")
@Getter
@Setter
@EqualsAndHashCode(of = "id")
@ToString(of = "id")
@Entity
public class Debito implements Serializable, EloEntity<Long> {

	private static final long serialVersionUID = 1L;

	@Id
	@EloSequence(sequenceName = "S05IDDEBITO")
	@Column(name = "iddebito")
	private Long id;

	@NotNull(message = "Entidade é obrigatória")
	private Long entidade;

	@NotNull(message = "Exercício é obrigatório")
	private Long exercicio;

	@NotNull(message = "Tipo Cadastro é obrigatório")
	private Long tipoCadastro;

	@NotNull(message = "Cadastro Geral é obrigatório")
	@Column(name = "cadastroGeral")
	private Long cadastroGeralId;

	@NotNull(message = "Dívida é obrigatória")
	private Long guiaRecolhimento;

	/**
	 * Resolved through formulas over the tipoCadastro and cadastroGeral columns, so it follows
	 * tipoCadastroId and cadastroGeralId rather than being set directly.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumnsOrFormulas({
			@JoinColumnOrFormula(formula = @JoinFormula(value = "tipoCadastro", referencedColumnName = "tipoCadastro")),
			@JoinColumnOrFormula(formula = @JoinFormula(value = "cadastroGeral", referencedColumnName = "cadastroGeral")) })
	@JsonIgnore
	@MetaModelIgnore
	private CadastroGeral cadastroGeral;

	/**
	 * Looked up from the entidade, exercicio and guiarecolhimento columns; the minimum-value and
	 * instalment-count checks below read their limits from it.
	 */
	@ManyToOne
	@JoinColumnsOrFormulas({
			@JoinColumnOrFormula(formula = @JoinFormula(value = "entidade", referencedColumnName = "entidade")),
			@JoinColumnOrFormula(formula = @JoinFormula(value = "exercicio", referencedColumnName = "exercicio")),
			@JoinColumnOrFormula(formula = @JoinFormula(value = "guiarecolhimento", referencedColumnName = "guiarecolhimento")) })
	@JsonIgnore
	private Divida divida;

	@NotNull(message = "Subdivida é obrigatória")
	private Long subDivida;

	/**
	 * Stored through BooleanToStringConverter, as is parcelado; constituido has no converter.
	 */
	@Convert(converter = BooleanToStringConverter.class)
	private Boolean reparcelado = false;

	@Convert(converter = BooleanToStringConverter.class)
	private Boolean parcelado = false;

	@NotNull(message = "Forma de correção é obrigatória")
	@ManyToOne
	private FormaCorrecao formaCorrecao;

	private LocalDate dataLancamento;

	@Length(max = 4000, message = "Tamanho máximo da observação é 4000 caracteres")
	private String observacao;

	@Length(max = 1000, message = "Tamanho máximo da observação de revisão é 1000 caracteres")
	private String observacaoRevisao;

	@Length(max = 250, message = "Tamanho máximo do usuário é 250 caracteres")
	private String usuario;

	private LocalDate dataInclusao;

	private LocalDate dataPrimeiraParcela;

	private BigDecimal descontoImposto = BigDecimal.ZERO;

	private BigDecimal descontoLei2004 = BigDecimal.ZERO;

	/**
	 * Children in these four lists are saved with the debt, and any element removed from a list is
	 * deleted as an orphan.
	 */
	@OneToMany(mappedBy = "debito", cascade = CascadeType.ALL, orphanRemoval = true)
	private List<DebitoParcela> parcelas = new ArrayList<>();

	@OneToMany(mappedBy = "debito", cascade = CascadeType.ALL, orphanRemoval = true)
	private List<DebitoTributo> tributos = new ArrayList<>();

	@OneToMany(mappedBy = "debito", cascade = CascadeType.ALL, orphanRemoval = true)
	private List<DebitoObservacao> observacoes = new ArrayList<>();

	@OneToMany(mappedBy = "debito", cascade = CascadeType.ALL, orphanRemoval = true)
	private List<DebitoProcesso> processos = new ArrayList<>();

	@ManyToOne
	@JoinColumn(name = "isencaoIptu", referencedColumnName = "isencao")
	private Isencao isencao;

	@ManyToOne
	@JoinColumn(name = "idcontenciosoorigem", referencedColumnName = "idcontencioso")
	private Contencioso contencioso;

	private Long numeroParcela;

	private Boolean constituido = false;
	
	private String programa;

	private Long idParcelamento;

	private LocalDate dataContabilizacao;

	/**
	 * Returns null when no registry is linked; reading the lazy association here may trigger its
	 * load.
	 */
	public CadastroGeralResumidoDTO getCadastroGeralResumido() {
		if (Objects.isNull(this.cadastroGeral))
			return null;
		return CadastroGeralResumidoDTO.from(this.cadastroGeral);
	}

	/**
	 * Counts the list entries, which matches the highest instalment number only when the numbers
	 * run 1..n with no gaps.
	 */
	public void setNumeroParcela() {
		this.numeroParcela = Long.valueOf(this.parcelas.size());
	}

	/**
	 * Copies the six key fields onto each instalment id, creating the id if it is absent, then
	 * lets the instalment update its own notes.
	 */
	private void setParcelasId() {
		for (DebitoParcela parcela : this.parcelas) {
			if (Objects.isNull(parcela.getId())) {
				DebitoParcelaId debitoParcelaId = new DebitoParcelaId();
				parcela.setId(debitoParcelaId);
			}

			// Runs on every call, so existing ids are overwritten too; call again after changing
			// any key field.
			parcela.getId().setEntidade(this.getEntidade());
			parcela.getId().setExercicio(this.getExercicio());
			parcela.getId().setTipoCadastro(this.getTipoCadastro());
			parcela.getId().setCadastroGeral(this.getCadastroGeralId());
			parcela.getId().setDivida(this.getGuiaRecolhimento());
			parcela.getId().setSubDivida(this.getSubDivida());

			parcela.setObservacoesId();
		}
	}

	/**
	 * Same key copying as for instalments; each tax line then updates its exemptions.
	 */
	private void setTributosId() {
		for (DebitoTributo tributo : this.tributos) {
			if (Objects.isNull(tributo.getId())) {
				DebitoTributoId debitoTributoId = new DebitoTributoId();
				tributo.setId(debitoTributoId);
			}

			tributo.getId().setEntidade(this.getEntidade());
			tributo.getId().setExercicio(this.getExercicio());
			tributo.getId().setTipoCadastro(this.getTipoCadastro());
			tributo.getId().setCadastroGeral(this.getCadastroGeralId());
			tributo.getId().setDivida(this.getGuiaRecolhimento());
			tributo.getId().setSubDivida(this.getSubDivida());

			tributo.setIsencaoId();
		}
	}

	public void setObservacoesId() {
		// The note sequence is the list position plus one, so reordering or removing notes
		// renumbers the rest.
		for (int sequencia = 0; sequencia < this.observacoes.size(); sequencia++) {
			DebitoObservacao debitoObservacao = this.observacoes.get(sequencia);

			if (Objects.isNull(debitoObservacao.getId())) {
				DebitoObservacaoId debitoObservacaoId = new DebitoObservacaoId();
				debitoObservacao.setId(debitoObservacaoId);
			}

			debitoObservacao.getId().setEntidade(this.getEntidade());
			debitoObservacao.getId().setExercicio(this.getExercicio());
			debitoObservacao.getId().setTipoCadastro(this.getTipoCadastro());
			debitoObservacao.getId().setCadastroGeral(this.getCadastroGeralId());
			debitoObservacao.getId().setDivida(this.getGuiaRecolhimento());
			debitoObservacao.getId().setSubDivida(this.getSubDivida());
			debitoObservacao.getId().setSequencia(sequencia + 1L);
		}
	}

	/**
	 * Unlike the other children, the entity is written only when the id is first created, and the
	 * back-reference to this debt is set here.
	 */
	private void setProcessosId() {
		for (DebitoProcesso processo : this.processos) {

			if (Objects.isNull(processo.getId())) {
				DebitoProcessoId debitoProcessoId = new DebitoProcessoId();
				debitoProcessoId.setEntidade(this.getEntidade());
				processo.setId(debitoProcessoId);
			}

			processo.setExercicioDebito(this.getExercicio());
			processo.setTipoCadastro(this.getTipoCadastro());
			processo.setCadastroGeral(this.getCadastroGeralId());
			processo.setDivida(this.getGuiaRecolhimento());
			processo.setSubDivida(this.getSubDivida());
			processo.setDebito(this);
		}
	}

	/**
	 * The key fields must be set before this is called, because each step copies them verbatim.
	 */
	public void setChildrenId() {
		this.setParcelasId();
		this.setTributosId();
		this.setObservacoesId();
		this.setProcessosId();
	}

	/**
	 * For each instalment, builds one row per tax line holding that line's share of valorTotal and
	 * of valorTributo divided by the instalment count. Lines that are zeroed are skipped unless
	 * permiteValorZero is true. Rows are appended, not replaced, so callers clear the instalments'
	 * lists before a rebuild.
	 */
	public void generateDebitoParcelaTributo(Boolean permiteValorZero) {
		// Found once, before the loop; with no instalments this throws, so an empty debt never
		// reaches the split.
		DebitoParcela primeiraParcela = this.getPrimeiraParcela();

		for (DebitoParcela parcela : this.parcelas) {
			List<DebitoParcelaTributo> debitoParcelaTributos = this.tributos.stream()
					.filter(tributo -> !tributo.isZerado() || (tributo.isZerado() && permiteValorZero))
					.map(tributo -> {
						DebitoParcelaTributo parcelaTributo = new DebitoParcelaTributo();
						parcelaTributo.setDebitoParcela(parcela);
						parcelaTributo.setTributo(tributo.getId().getTributo());
						// The lowest-numbered instalment uses divideESomaValorDiferenca and the
						// others use divideETruncaValor, so the difference left by truncating can
						// fall on one instalment. For example, with two decimal places, 100.00
						// over 3 truncates to 33.33 for two instalments, which leaves 33.34 to
						// reach 100.00.
						if (primeiraParcela.getId().getParcela().equals(parcela.getId().getParcela())) {
							parcelaTributo.setValor(CalculoUtils.divideESomaValorDiferenca(tributo.getValorTotal(),
									this.parcelas.size(), CalculoValoresConstants.QUANTIDADE_CASAS_DECIMAIS));
							parcelaTributo.setValorOriginal(
									CalculoUtils.divideESomaValorDiferenca(tributo.getValorTributo(), this.parcelas.size(),
											CalculoValoresConstants.QUANTIDADE_CASAS_DECIMAIS));
						} else {
							parcelaTributo.setValor(CalculoUtils.divideETruncaValor(tributo.getValorTotal(),
									this.parcelas.size(), CalculoValoresConstants.QUANTIDADE_CASAS_DECIMAIS));
							parcelaTributo
									.setValorOriginal(CalculoUtils.divideETruncaValor(tributo.getValorTributo(),
											this.parcelas.size(), CalculoValoresConstants.QUANTIDADE_CASAS_DECIMAIS));
						}
						return parcelaTributo;
					}).collect(Collectors.toList());

			parcela.getTributos().addAll(debitoParcelaTributos);
		}
	}

	@JsonIgnore
	public List<DebitoParcelaTributo> getAllDebitoParcelaTributo() {
		// Flattens every instalment's tax rows into one new list; changes to that list do not
		// reach the instalments.
		return this.getParcelas().stream().map(DebitoParcela::getTributos).flatMap(Collection::stream)
				.collect(Collectors.toList());
	}

	private void validaTributoDuplicado() {
		// Reports the first tax code, in list order, that appears more than once.
		// Collections.frequency rescans the list for each entry.
		List<String> listaTributos = this.tributos.stream().map(DebitoTributo::getId).map(DebitoTributoId::getTributo)
				.collect(Collectors.toList());

		Optional<String> tributoDuplicado = listaTributos.stream()
				.filter(tributo -> Collections.frequency(listaTributos, tributo) > 1).findFirst();

		if (tributoDuplicado.isPresent())
			throw GeracaoDebitoManualException.tributoDuplicado(tributoDuplicado.get());
	}

	private void validaValoresDebito(Divida divida) {
		// Both sums use compareTo, so 10.0 and 10.00 count as equal; an empty list sums to zero.
		BigDecimal valorTotalParcelaTributo = this.getParcelas().stream().map(DebitoParcela::getValorTotal)
				.reduce(BigDecimal::add).orElse(BigDecimal.ZERO);
		BigDecimal valorTotalTributo = this.getTributos().stream().map(DebitoTributo::getValorTotal)
				.reduce(BigDecimal::add).orElse(BigDecimal.ZERO);

		if (valorTotalParcelaTributo.compareTo(valorTotalTributo) != 0)
			throw GeracaoDebitoManualException.valorParcelaDifereTributo(valorTotalTributo, valorTotalParcelaTributo);

		// A zero total passes only when the Divida allows zero-valued entries, and only after the
		// totals have been found equal.
		if (valorTotalTributo.compareTo(BigDecimal.ZERO) == 0 && !divida.getPermiteLancarValorZero())
			throw GeracaoDebitoManualException.tributoSemValor();
	}

	@JsonIgnore
	public DebitoParcela getPrimeiraParcela() {
		// The first instalment is the one with the lowest number, not the first in the list; an
		// empty list raises the inconsistency error.
		return this.getParcelas().stream().min(Comparator.comparingLong(p -> p.getId().getParcela())).orElseThrow(
				() -> new EloValidationException("Há uma inconsistência na quantidade de parcelas do débito."));
	}

	public void setDataPrimeiraParcela() {
		this.dataPrimeiraParcela = this.getPrimeiraParcela().getDataVencimento();
	}

	/**
	 * Every tax line must belong to the given Divida; the first that does not stops validation.
	 */
	private void validaDebitoTributo(Divida divida) {
		for (DebitoTributo debitoTributo : this.tributos) {
			if (!divida.hasTributo(debitoTributo.getId().getTributo()))
				throw GeracaoDebitoManualException.tributoSemRelacaoDivida(debitoTributo.getId().getTributo(),
						divida.getDivida());
		}
	}

	/**
	 * Runs in this order: duplicate codes, then totals, then membership in the Divida; the first
	 * failure throws.
	 */
	public void validaGeracaoDebitoManual(Divida divida) {
		this.validaTributoDuplicado();
		this.validaValoresDebito(divida);
		this.validaDebitoTributo(divida);
	}

	@JsonIgnore
	public Long getNextNumeroParcela() {
		// Returns the highest existing number plus one, ignoring gaps: numbers 1, 2 and 5 give 6,
		// and an empty list gives 1.
		return this.getParcelas().stream().map(DebitoParcela::getId).map(DebitoParcelaId::getParcela)
				.reduce(0L, Long::max) + 1;
	}

	@JsonIgnore
	public Optional<DebitoTributo> getDebitoTributoByTributo(String tributo) {
		// Returns the first match only; duplicates are rejected by validaTributoDuplicado.
		return this.getTributos().stream().filter(debitoTributo -> debitoTributo.getId().getTributo().equals(tributo))
				.findFirst();
	}

	@JsonIgnore
	public BigDecimal getValorTotalDebito() {
		// Net value is valorTributo minus valorRenuncia summed over tax lines, so exemptions
		// recorded as waivers lower it.
		return this.getTributos().stream()
				.map(debitoTributo -> debitoTributo.getValorTributo().subtract(debitoTributo.getValorRenuncia()))
				.reduce(BigDecimal.ZERO, BigDecimal::add);
	}

	public DebitoParcela getParcela(Long parcela) {
		// Returns null when no instalment has that number; the argument itself must not be null.
		return this.parcelas.stream().filter(debitoParcela -> parcela.equals(debitoParcela.getId().getParcela()))
				.findFirst().orElse(null);
	}

	public Boolean hasParcelaMenorValorMinimo(BigDecimal valorMinimo) {
		// Instalments whose total is zero are ignored; only a positive total below the limit
		// counts.
		return this.getParcelas().stream()
				.anyMatch(parcela -> parcela.getValorTotal().compareTo(valorMinimo) < 0
						&& parcela.getValorTotal().compareTo(BigDecimal.ZERO) > 0);
	}

	/**
	 * Sorts the list in place by instalment number before removing the last entry, so the list
	 * order changes as a side effect; the removed instalment is deleted as an orphan.
	 */
	public void removeUltimaParcela() {
		if (this.getParcelas().size() > 0) {
			this.getParcelas().sort(Comparator.comparing(debitoParcela -> debitoParcela.getId().getParcela()));
			this.getParcelas().remove(this.getParcelas().size() - 1);
		}
	}

	/**
	 * Applies only when the net total is positive and below the Divida's minimum; a zero total, or
	 * one at or above the minimum, leaves everything unchanged.
	 */
	public void verifyAndApplyValorMinimoDebito(ParametroEntidadeExercicio parametroIsencaoValorMinimoDebito) {
		if ((this.getDivida().getValorMinimoDebito().compareTo(this.getValorTotalDebito()) > 0)
				&& (this.getValorTotalDebito().compareTo(BigDecimal.ZERO) > 0)) {
			// The exemption code comes from the parameter, which must exist and be non-blank
			// before any tax line is touched.
			if (Objects.isNull(parametroIsencaoValorMinimoDebito)
					|| StringUtils.isBlank(parametroIsencaoValorMinimoDebito.getValor())) {
				throw new ParametroEntidadeExercicioNotFoundException(
						String.format("Não há configuração de isenção para o valor mínimo do débito. "
								+ "Parâmetro %s não encontrado para o exercício %d.",
								ParametroEntidadeExercicioEnum.ISENCAO_VALORMINIMO_DEBITO.getValue(),
								this.getExercicio()));
			}

			// Each tax line with a positive valorTotal gets an exemption for its whole valorTotal,
			// and its valorRenuncia grows by the same amount. For example, a line of 7.50 with no
			// prior waiver ends with valorRenuncia 7.50.
			this.getTributos().stream()
					.filter(debitoTributo -> debitoTributo.getValorTotal().compareTo(BigDecimal.ZERO) > 0)
					.forEach(debitoTributo -> {
						DebitoTributoIsencaoId debitoTributoIsencaoId = new DebitoTributoIsencaoId();
						// The parameter text is parsed as a Long; a non-numeric value throws
						// NumberFormatException here.
						debitoTributoIsencaoId.setIsencao(Long.valueOf(parametroIsencaoValorMinimoDebito.getValor()));
						DebitoTributoIsencao debitoTributoIsencao = new DebitoTributoIsencao();
						debitoTributoIsencao.setId(debitoTributoIsencaoId);
						debitoTributoIsencao.setValorIsencao(debitoTributo.getValorTotal());
						debitoTributoIsencao.setTributo(debitoTributo);
						debitoTributo.setValorRenuncia(debitoTributo.getValorRenuncia().add(debitoTributo.getValorTotal()));
						debitoTributo.getIsencoes().add(debitoTributoIsencao);
					});
		}
	}

	public void verifyAndApplyValorMinimoParcela() {
		// Each pass removes one instalment and rebuilds the split, so the loop ends either when no
		// positive instalment falls below the minimum or when only one remains. For example, 30.00
		// split into 3 with a minimum of 12.00 gives 10.00 each, so one instalment is dropped and
		// the two left hold 15.00 each.
		while (Boolean.TRUE.equals(this.hasParcelaMenorValorMinimo(this.getDivida().getValorMinimoParcela()))) {
			if (this.getParcelas().size() == 1)
				throw new EloValidationException(String.format(
						"Valor total do débito %.2f não atende a restrição de valor mínimo da parcela %.2f"
								+ " para cadastro %d/%d e dívida %d - %s.",
						this.getValorTotalDebito(), this.getDivida().getValorMinimoParcela(), this.getTipoCadastro(),
						this.getCadastroGeralId(), this.getDivida().getDivida(), this.getDivida().getDescricao()));

			this.removeUltimaParcela();
			// The old rows are cleared first because generateDebitoParcelaTributo appends to them.
			// The rebuild always allows zero-valued tax lines, whatever flag was used at first.
			this.getParcelas().forEach(parcela -> parcela.getTributos().clear());

			this.generateDebitoParcelaTributo(true);
		}
	}

	public void verifyNumeroMinimoParcela() {
		// Compares against the current list size, so run it after any instalment removals to check
		// the final count.
		if (this.getDivida().getNumeroMinimoParcela() > this.parcelas.size())
			throw new EloValidationException(String.format(
					"Quantidade de parcelas %d não atende a restrição de quantidade mínima %d"
							+ " para cadastro %d/%d e dívida %d - %s.",
					this.parcelas.size(), this.getDivida().getNumeroMinimoParcela(), this.getTipoCadastro(),
					this.getCadastroGeralId(), this.getDivida().getDivida(), this.getDivida().getDescricao()));
	}
}
