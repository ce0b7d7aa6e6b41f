/*
 * JPA entity for table tceinsccreditoda: one credit inscription into active debt that owns its
 * DebitoInscricaoDividaAtiva rows and keeps their summed amount in valorInscricao. addDebito
 * attaches a debit by linking both sides and raising the total. Equality ignores debitos and
 * valorInscricao, and with DynamicUpdate only changed columns go into UPDATE statements.
 */
package br.com.ralronex.tributos.domain.simam;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.tributos.dto.ClassificacaoTipoTributo;
import br.com.ralronex.tributos.dto.TipoNaturezaCredito;
import br.com.ralronex.tributos.dto.TipoOperacaoCredito;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import org.hibernate.annotations.DynamicUpdate;

/**
 * tce inscricaocreditodividaativa
 */
@Entity
@Table(name = "tceinsccreditoda")
@Getter
@Setter
@ToString
@EqualsAndHashCode(exclude = {"debitos", "valorInscricao"})
@NoArgsConstructor
@DynamicUpdate
public class InscricaoCreditoDividaAtiva implements EloEntity<Long> {

	@Id
	@Column(name = "idtceinsccreditoda")
	@EloSequence(sequenceName = "s05idtceinsccreditoda")
	private Long id;

	private Long nrDivida;
	
	private Long nrAnoDivida;

	@Column(name = "idtiponaturezacredito")
	private TipoNaturezaCredito tipoNaturezaCredito;

	@Column(name = "idtipocredito")
	private ClassificacaoTipoTributo tipoCredito;

	@Column(name = "idtipooperacaocredito")
	private TipoOperacaoCredito tipoOperacaoCredito;

	@Column(name = "dtinscricao")
	private LocalDate dataInscricao = LocalDate.now();

	@Column(name = "vlinscricao")
	private BigDecimal valorInscricao = BigDecimal.ZERO;

	// The children hold the foreign key through their inscricaoCredito field. Cascade ALL saves
	// them together with this entity, and orphanRemoval deletes a child once it is dropped from
	// this list.
	@OneToMany(mappedBy = "inscricaoCredito", cascade = CascadeType.ALL, orphanRemoval = true)
	private List<DebitoInscricaoDividaAtiva> debitos = new ArrayList<>();
	
	private Long nrCredito;

	private Long nrAnoCredito;

	private Long nrAnoBase;

	private Long cdControleLeiAto;

	private Long nrAnoInscricao;
 
	// The back reference is set first because the child side owns the join and needs the parent
	// key when saved. Example: from a total of 0, adding debits of 100.50 and 20.00 leaves 120.50;
	// a debit whose value is null makes the add throw.
	public void addDebito(DebitoInscricaoDividaAtiva debitoInscricaoDividaAtiva) {
		debitoInscricaoDividaAtiva.setInscricaoCredito(this);
		this.debitos.add(debitoInscricaoDividaAtiva);
		this.valorInscricao = this.valorInscricao.add(debitoInscricaoDividaAtiva.getValor());
	}

}
