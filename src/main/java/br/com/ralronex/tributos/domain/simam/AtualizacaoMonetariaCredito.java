/*
 * Maps one monetary update of a credit in tceatualizamonecred: a dated amount of a given update
 * type, numbered per year, with optional credit and legal-act references. Bean validation requires
 * the number, year, type, date and amount. The table forbids two rows with the same number and
 * year.
 */
package br.com.ralronex.tributos.domain.simam;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.tributos.converter.TipoAtualizacaoCreditoConverter;
import br.com.ralronex.tributos.enums.TipoAtualizacaoCreditoSimAm;

import java.math.BigDecimal;
import java.time.LocalDate;

import javax.persistence.Column;
import javax.persistence.Convert;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.UniqueConstraint;
import javax.validation.constraints.NotNull;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * Both toString and equality use only the id.
 */
@Data
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
@ToString(onlyExplicitlyIncluded = true)
@Entity
@Table(name = "tceatualizamonecred", uniqueConstraints = @UniqueConstraint(columnNames = {"nrAtualizacao", "nrAnoAtualizacao"}))
public class AtualizacaoMonetariaCredito implements EloEntity<Long>, TipoAtualizacaoCredito {

    @Id
    @EqualsAndHashCode.Include
    @ToString.Include
    @Column(name = "idtceatualizamonecred")
    @EloSequence(sequenceName = "S05IDTCEATUALIZAMONECRED", applyOnMerge = true)
    private Long id;

    @NotNull
    @Column(name = "nrAtualizacao")
    private Long nrAtualizacao;

    @NotNull
    @Column(name = "nrAnoAtualizacao")
    private Long nrAnoAtualizacao;

    // The converter stores the enum as its id column and restores it on load.
    @NotNull
    @Column(name = "idTipoAtualizacaoCredito")
    @Convert(converter = TipoAtualizacaoCreditoConverter.class)
    private TipoAtualizacaoCreditoSimAm tipoAtualizacaoCredito;

    @NotNull
    @Column(name = "dtAtualizacao")
    private LocalDate dtAtualizacao;

    @NotNull
    @Column(name = "vlAtualizacao")
    private BigDecimal vlAtualizacao;

    // These fields have no @NotNull or @Column, so they may stay null and take the provider's
    // default column names.
    private Long nrCredito;

    private Long nrAnoCredito;

    private Long cdControleLeiAto;
}
