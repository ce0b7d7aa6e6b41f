/*
 * Embeddable composite key pairing one EstornoDeducaoCreditoDividaAtiva with one PagamentoDebito.
 * Both parts are lazy associations hidden from Jackson and the metamodel. Lombok equals and
 * hashCode compare the two associated objects, so key equality depends on those classes' own
 * equality.
 */
package br.com.ralronex.tributos.domain.simam;

import br.com.ralronex.core.metamodel.annotation.MetaModelIgnore;
import br.com.ralronex.tributos.domain.PagamentoDebito;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

import javax.persistence.Embeddable;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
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
public class EstornoDeducaoPagamentoDividaAtivaId implements Serializable {
	
	@ManyToOne(fetch = FetchType.LAZY)
	@JsonIgnore
	@MetaModelIgnore
	@JoinColumn(name = "idTceDeducaoCreditoDAEst", referencedColumnName = "idTceDeducaoCreditoDAEst", nullable = false)
	private EstornoDeducaoCreditoDividaAtiva estornoDeducaoCreditoDividaAtiva;
	
	@ManyToOne(fetch = FetchType.LAZY)
	@JsonIgnore
	@MetaModelIgnore
	@JoinColumns({
		@JoinColumn(name = "idpagamentobloqueto", referencedColumnName = "idpagamentobloqueto"),
		@JoinColumn(name = "iddebitoparcelareceita", referencedColumnName = "iddebitoparcelareceita")
	})
	private PagamentoDebito pagamentoDebito;
	
}
