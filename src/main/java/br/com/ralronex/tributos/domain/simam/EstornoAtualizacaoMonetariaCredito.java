/*
 * JPA entity stored in table tceatualizamonecredest, whose id comes from sequence
 * S05IDESTTCEATUALIZAMONECRED and whose other fields must all be present under bean validation.
 */
package br.com.ralronex.tributos.domain.simam;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;

import java.math.BigDecimal;
import java.time.LocalDate;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.validation.constraints.NotEmpty;
import javax.validation.constraints.NotNull;

import lombok.Data;
import lombok.ToString;

@Entity
@Data
@ToString(of = "id")
@Table(name = "tceatualizamonecredest")
public class EstornoAtualizacaoMonetariaCredito implements EloEntity<Long>, EstornoTipoAtualizacaoCredito {

	@Id
	@EloSequence(sequenceName = "S05IDESTTCEATUALIZAMONECRED", applyOnMerge = true)
	@Column(name = "idtceatualizamonecredest")
	private Long id;

	@NotNull
	private Long nrEstorno;

	@NotNull
	private Long nrAnoEstorno;

	@NotNull
	private Long nrAtualizacao;

	@NotNull
	private Long nrAnoAtualizacao;

	@NotNull
	private Long cdControleLeiAto;

	@NotNull
	private LocalDate dtEstorno;

	@NotNull
	private BigDecimal vlEstorno;

	/**
	 * NotEmpty rejects both null and a zero-length description, unlike the NotNull fields above.
	 */
	@NotEmpty
	private String dsMotivo;

}
