/*
 * JPA entity for tceArrecadacaoTipoCreditoEst that holds an estorno's number and year, the
 * arrecadação number and year it refers to, nrMes and nrAno, the amount and the date.
 */
package br.com.ralronex.tributos.domain.simam;

import br.com.ralronex.core.domain.support.EloEntity;

import java.math.BigDecimal;
import java.time.LocalDate;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
@EqualsAndHashCode(of = "id")
@Entity
@Table(name = "tceArrecadacaoTipoCreditoEst")
public class EstornoArrecadacaoCredito implements EloEntity<Long> {

    /**
     * No sequence or generator is declared, so the id must be set before persisting.
     */
    @Id
    @Column(name = "idtcearrtipocreditoest")
    private Long id;

    private Long nrEstorno;

    private Long nrAnoEstorno;

    private Long nrArrecadacao;

    private Long nrAnoArrecadacao;

    private Long nrMes;

    private Long nrAno;

    private BigDecimal vlEstorno;

    private LocalDate dtEstorno;
}
