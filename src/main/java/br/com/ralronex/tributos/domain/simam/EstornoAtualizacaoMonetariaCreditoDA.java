/*
 * JPA entity for table tceAtualizaMoneCredDAEst whose id comes from sequence
 * s_estornoatualizamonecredda_id; only nrEstorno, nrAnoEstorno and vlEstorno are required.
 */
package br.com.ralronex.tributos.domain.simam;

import br.com.ralronex.core.annotation.EloSequence;

import java.math.BigDecimal;
import java.time.LocalDate;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Entity
@Data
@EqualsAndHashCode(of = "id")
@Table(name = "tceAtualizaMoneCredDAEst")
public class EstornoAtualizacaoMonetariaCreditoDA {

	@Id
	@EloSequence(sequenceName = "s_estornoatualizamonecredda_id", applyOnMerge = true)
	@Column(name = "idTceAtualizamoneCredDAEst")
	private Long id;

	@NotNull
	private Long nrEstorno;

	@NotNull
	private Long nrAnoEstorno;

	private Long nrAtualizacao;

	private Long nrAnoAtualizacao;

	private Long cdControleLeiAto;

	private LocalDate dtEstorno;

	@NotNull
	private BigDecimal vlEstorno;

	private String dsMotivo;

}
