/*
 * JPA entity mapped to table tceDeducaoCreditoDAEst, holding number and year pairs, a control
 * code, a date, a required amount and a text. Lombok equals, hashCode and toString use only id, so
 * two instances count as equal exactly when their ids match. EstornoDeducaoPagamentoDividaAtivaId
 * refers to rows of this table through its id column.
 */
package br.com.ralronex.tributos.domain.simam;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;

import java.io.Serializable;
import java.math.BigDecimal;
import java.time.LocalDate;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Entity
@Table(name = "tceDeducaoCreditoDAEst")
@Getter
@Setter
@ToString(onlyExplicitlyIncluded = true)
@EqualsAndHashCode(
	callSuper = false,
	onlyExplicitlyIncluded = true
)
@NoArgsConstructor
public class EstornoDeducaoCreditoDividaAtiva implements EloEntity<Long>, Serializable {
	
	/**
	 * The id comes from the named sequence through EloSequence, and the column name matches the
	 * join column used by EstornoDeducaoPagamentoDividaAtivaId.
	 */
	@Id
	@Column(name = "idTceDeducaoCreditoDAEst")
	@EloSequence(sequenceName = "s05idtceestdeducaocreditoda" ,applyOnMerge = true)
	@ToString.Include
	@EqualsAndHashCode.Include
	private Long id;
	
	private Long nrEstorno;
	
	private Long nrAnoEstorno;
	
	private Long nrDeducao;
	
	private Long nrAnoDeducao;
	
	private Long cdControleLeiAto;
	
	private LocalDate dtEstorno;
	
	/**
	 * This is the only field checked by bean validation; a null amount fails validation.
	 */
	@NotNull
	private BigDecimal vlEstorno;
	
	private String dsMotivo;
	
}
