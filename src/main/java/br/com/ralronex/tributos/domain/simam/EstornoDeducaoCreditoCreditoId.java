/*
 * Embeddable composite key for a row tying one EstornoDeducaoCredito to a credit item id and a
 * debit parcel id. Lombok builds equals and hashCode over all three fields, and JPA key
 * comparisons rely on them; Serializable is required of embedded ids.
 */
package br.com.ralronex.tributos.domain.simam;

import br.com.ralronex.core.metamodel.annotation.MetaModelIgnore;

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
public class EstornoDeducaoCreditoCreditoId implements Serializable {
	
	/**
	 * This key part is a lazily fetched association joined on idtcededucaocreditoest rather than a
	 * raw number, and Jackson and the metamodel skip it.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JsonIgnore
	@MetaModelIgnore
	@JoinColumn(name = "idtcededucaocreditoest", referencedColumnName = "idtcededucaocreditoest")
	private EstornoDeducaoCredito estornoDeducaoCredito;
	
	/**
	 * A plain Long column, so no join or existence check happens on load.
	 */
	@Column(name = "idcreditocontribuinteitem")
	private Long creditoContribuinteItem;
	
	@Column(name = "iddebitoparcelareceita")
	private Long idDebitoParcelaReceita;
	
}
