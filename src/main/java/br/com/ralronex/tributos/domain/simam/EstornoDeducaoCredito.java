/*
 * JPA entity mapped to table tcededucaocreditoest, with a sequence-assigned id and plain columns
 * for the estorno and deducao numbers and years, a control code, a date, an amount and a reason.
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

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@ToString
@EqualsAndHashCode(of = "id")
@Data
@Entity
@Table(name = "tcededucaocreditoest")
public class EstornoDeducaoCredito implements EloEntity<Long> {
    @Id
    @Column(name = "idtcededucaocreditoest")
    @EloSequence(sequenceName = "s_estornodeducaocredito_id", applyOnMerge = true)
    private Long id;
    private Long nrEstorno;
    private Long nrAnoEstorno;
    private Long nrDeducao;
    private Long nrAnoDeducao;
    private Long cdControleLeiAto;

    private LocalDate dtEstorno;
    private BigDecimal vlEstorno;
    private String dsMotivo;
}
