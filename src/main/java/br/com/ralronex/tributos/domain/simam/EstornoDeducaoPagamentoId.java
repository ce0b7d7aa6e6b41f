/*
 * Embeddable composite key linking one EstornoDeducaoCredito, a payment boleto id and a
 * DebitoParcelaTributo. Lombok equals and hashCode use all three fields.
 */
package br.com.ralronex.tributos.domain.simam;

import br.com.ralronex.core.metamodel.annotation.MetaModelIgnore;
import br.com.ralronex.tributos.domain.DebitoParcelaTributo;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embeddable;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Embeddable
@Getter
@Setter
@ToString
@EqualsAndHashCode
@NoArgsConstructor
public class EstornoDeducaoPagamentoId implements Serializable {
	
	@ManyToOne(fetch = FetchType.LAZY)
	@JsonIgnore
	@MetaModelIgnore
	@JoinColumn(name = "idtcededucaocreditoest", referencedColumnName = "idtcededucaocreditoest")
	private EstornoDeducaoCredito estornoDeducaoCredito;
	
	/**
	 * This is kept as a raw Long, so no association is loaded for it.
	 */
	@Column(name = "idpagamentobloqueto")
	private Long idPagamentoBoleto;
	
	/**
	 * Unlike estornoDeducaoCredito, this lazy association has no JsonIgnore or MetaModelIgnore, so
	 * both Jackson and the metamodel see it.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "iddebitoparcelareceita")
	private DebitoParcelaTributo debitoParcelaTributo;
	
}
