/*
 * JPA entity for one row of table tcecontroleimplantacaoitem. It records a debit installment under
 * a parent ImplantacaoSaldo, with its tax classification, legal and debit situations, dates and
 * amount. Equality and hash code use only id, so two unsaved items whose id is still null compare
 * equal.
 */
package br.com.ralronex.tributos.domain.simam;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.metamodel.annotation.MetaModelIgnore;
import br.com.ralronex.tributos.domain.DebitoParcelaTributo;
import br.com.ralronex.tributos.domain.SituacaoParcela;
import br.com.ralronex.tributos.dto.ClassificacaoTipoTributo;
import br.com.ralronex.tributos.dto.SituacaoLegal;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.math.BigDecimal;
import java.time.LocalDate;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Entity
@Table(name = "tcecontroleimplantacaoitem")
@Getter
@Setter
@ToString
@EqualsAndHashCode(of = "id")
@NoArgsConstructor
public class ImplantacaoSaldoItem implements EloEntity<Long> {

	@Id
	@EloSequence(applyOnMerge = true, sequenceName = "s_controleimplantacaoitem_id")
	private Long id;

	/**
	 * Owning side of the link to the parent, joined on idcontrole; it is loaded lazily and left
	 * out of JSON output and of the metamodel.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JsonIgnore
	@MetaModelIgnore
	@JoinColumn(name = "idcontrole", referencedColumnName = "id")
	private ImplantacaoSaldo implantacaoSaldo;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "iddebitoparcelareceita")
	private DebitoParcelaTributo debitoParcelaTributo;

	@Column(name = "classificacaoreceita")
	private ClassificacaoTipoTributo classificacaoTipoTributo;

	private SituacaoLegal situacaoLegal;

	/**
	 * Unlike the other associations here, this one keeps the JPA default of eager fetching for
	 * many-to-one.
	 */
	@ManyToOne
	private SituacaoParcela situacaoDebito;

	private LocalDate dataLancamento;

	private LocalDate dataSituacao;

	private LocalDate dataDividaAtiva;

	/**
	 * Starts at zero rather than null, so an item built with the no-arg constructor already
	 * carries an amount.
	 */
	private BigDecimal valor = BigDecimal.ZERO;

}
