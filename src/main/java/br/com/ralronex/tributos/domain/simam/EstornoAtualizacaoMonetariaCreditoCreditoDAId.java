/*
 * Embeddable composite key pairing an EstornoAtualizacaoMonetariaCreditoDA, a
 * CreditoContribuinteItem and a raw parcel id; Serializable and @Data equality let JPA use it as
 * an identifier.
 */
package br.com.ralronex.tributos.domain.simam;

import br.com.ralronex.core.metamodel.annotation.MetaModelIgnore;
import br.com.ralronex.tributos.domain.CreditoContribuinteItem;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

import javax.persistence.Embeddable;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

import lombok.Data;

@Embeddable
@Data
public class EstornoAtualizacaoMonetariaCreditoCreditoDAId implements Serializable {

	@ManyToOne(fetch = FetchType.LAZY)
	@JsonIgnore
	@MetaModelIgnore
	@JoinColumn(name = "idTceAtualizamoneCredDAEst", referencedColumnName = "idTceAtualizamoneCredDAEst")
	private EstornoAtualizacaoMonetariaCreditoDA atualizacaoMonetariaCreditoDA;

	/**
	 * Held as a plain column value rather than a mapped relation, so reading it never loads a
	 * related entity.
	 */
	private Long idDebitoParcelaReceita;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "idCreditoContribuinteItem")
	private CreditoContribuinteItem idCreditoContribuinteItem;

}
