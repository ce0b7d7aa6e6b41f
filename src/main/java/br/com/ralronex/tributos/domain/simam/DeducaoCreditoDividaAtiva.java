/*
 * Maps rows of tceDeducaoCreditoDA to a JPA entity whose identity is the sequence-filled id.
 * Business numbering is the pair nrDeducao plus nrAnoDeducao, and the deduction type is stored
 * through TipoDeducaoConverter.
 */
package br.com.ralronex.tributos.domain.simam;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.tributos.converter.TipoDeducaoConverter;
import br.com.ralronex.tributos.domain.TipoDeducaoEnum;

import java.math.BigDecimal;
import java.time.LocalDate;

import javax.persistence.Column;
import javax.persistence.Convert;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.UniqueConstraint;
import javax.validation.constraints.NotNull;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import org.hibernate.validator.constraints.Length;

@Getter
@Setter
@EqualsAndHashCode(of = "id")
@ToString(of = "id")
@Entity
@Table(name = "tceDeducaoCreditoDA", uniqueConstraints = @UniqueConstraint(columnNames = {"nrDeducao", "nrAnoDeducao"}))
public class DeducaoCreditoDividaAtiva implements EloEntity<Long>, TipoDeducaoDividaAtiva {

    @Id
    @Column(name = "idTceDeducaoCreditoDA")
    @EloSequence(sequenceName = "s05idtcededucaocreditoda", applyOnMerge = true)
    private Long id;

    @NotNull
    @Column(name = "nrDeducao")
    private Long nrDeducao;

    @NotNull
    @Column(name = "nrAnoDeducao")
    private Long nrAnoDeducao;

    // The column holds whatever TipoDeducaoConverter writes for the enum, not its name or ordinal.
    @NotNull
    @Column(name = "idTipoDeducaoCredito")
    @Convert(converter = TipoDeducaoConverter.class)
    private TipoDeducaoEnum idTipoDeducaoCredito;

    @NotNull
    @Column(name = "dtDeducao")
    private LocalDate dtDeducao;

    @NotNull
    @Column(name = "vlDeducao")
    private BigDecimal vlDeducao;

    // A null reason or one of 251 characters fails Bean Validation.
    @NotNull
    @Column(name = "dsMotivo")
    @Length(max = 250)
    private String dsMotivo;

    // nrDivida, nrAnoDivida and cdControleLeiAto carry no @Column or @NotNull, so they may be null
    // and use the provider's default column naming.
    private Long nrDivida;

    private Long nrAnoDivida;

    private Long cdControleLeiAto;
}
