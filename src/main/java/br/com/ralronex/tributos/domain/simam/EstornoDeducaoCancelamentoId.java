/*
 * Embeddable value that links an EstornoDeducaoCredito to a cancelled installment, identified by
 * entidade, exercicio, cancellation id and DebitoParcelaTributo. Unlike the other embeddables
 * here, the cancellation side is held as separate fields rather than one association, and no join
 * column is declared non-null.
 */
package br.com.ralronex.tributos.domain.simam;

import static javax.persistence.FetchType.LAZY;

import br.com.ralronex.core.metamodel.annotation.MetaModelIgnore;
import br.com.ralronex.tributos.domain.DebitoParcelaTributo;
import br.com.ralronex.tributos.domain.Entidade;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embeddable;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@EqualsAndHashCode
@ToString
@Getter @Setter
@Embeddable
public class EstornoDeducaoCancelamentoId implements Serializable {

	@ManyToOne(fetch = LAZY)
	@JsonIgnore
	@MetaModelIgnore
	@JoinColumn(name = "idtcededucaocreditoest", referencedColumnName = "idtcededucaocreditoest")
	private EstornoDeducaoCredito estornoDeducaoCredito;

	@ManyToOne(fetch = LAZY)
	@JoinColumn(name = "entidade")
	private Entidade entidade;

	private Long exercicio;

	@Column(name = "idcancelamento")
	private Long idCancelamento;

	@ManyToOne(fetch = LAZY)
	@JoinColumn(name = "iddebitoparcelareceita")
	private DebitoParcelaTributo debitoParcelaTributo;
}
