/*
 * Header of a non-DA credit deduction, with a sequence-backed id that DeducaoCancelamentoId
 * references through idtcededucaocredito. It also holds the deduction number and year, type, date,
 * value, reason, and the credit it applies to.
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

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * SIM-AM deduction of a credit not inscribed in dívida ativa (the counterpart of
 * DeducaoCreditoDividaAtiva). vlDeducao and dsMotivo are set after the job from the existing-load
 * query.
 */
@Entity
@Table(name = "tceDeducaoCredito")
@Getter
@Setter
@ToString
@EqualsAndHashCode(of = "id")
public class DeducaoCredito implements EloEntity<Long> {

    /**
     * Equality rests on this id alone, so headers not yet given an id all compare equal.
     */
    @Id
    @Column(name = "idtcededucaocredito")
    @EloSequence(sequenceName = "S05IDTCEDEDUCAOCREDITO", applyOnMerge = true)
    private Long id;

    private Long nrDeducao;

    private Long nrAnoDeducao;

    /**
     * Despite the id prefix this field is a TipoDeducaoEnum, which TipoDeducaoConverter turns into
     * the column value.
     */
    @Column(name = "idTipoDeducaoCredito")
    @Convert(converter = TipoDeducaoConverter.class)
    private TipoDeducaoEnum idTipoDeducaoCredito;

    private LocalDate dtDeducao;

    private BigDecimal vlDeducao;

    /**
     * The 250 limit is a column size for the schema mapping; the entity itself does not shorten
     * longer text.
     */
    @Column(length = 250)
    private String dsMotivo;

    private Long nrCredito;

    private Long nrAnoCredito;

    private Long cdControleLeiAto;
}
