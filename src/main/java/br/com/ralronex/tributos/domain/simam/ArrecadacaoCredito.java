/*
 * Maps one row of tceArrecadacaoTipoCredito: a collected amount keyed by collection number and
 * year, classified by revenue origin and collection type, and carrying credit, debt and month/year
 * references. The embeddable keys beside it join to it through idtcearrtipocredito.
 */
package br.com.ralronex.tributos.domain.simam;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.tributos.converter.TipoArrecadacaoConverter;
import br.com.ralronex.tributos.converter.TipoOrigemReceitaConverter;
import br.com.ralronex.tributos.dto.TipoArrecadacao;
import br.com.ralronex.tributos.dto.diarioarrecadacao.TipoOrigemReceita;

import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.Convert;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Equality and hash code use only id, so two unsaved rows whose ids are both null compare equal.
 */
@Data
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
@Entity
@Table(name = "tceArrecadacaoTipoCredito")
public class ArrecadacaoCredito implements EloEntity<Long> {

    @Id
    @EqualsAndHashCode.Include
    @EloSequence(applyOnMerge = true, sequenceName = "S05IDTCEARRTIPOCREDITO")
    @Column(name = "idtcearrtipocredito")
    private Long id;

    private Long nrArrecadacao;

    private Long nrAnoArrecadacao;

    /**
     * Converters turn the stored id columns into these types on load and back into ids on save.
     */
    @Convert(converter = TipoOrigemReceitaConverter.class)
    @Column(name = "idtipoorigemreceita")
    private TipoOrigemReceita tipoOrigemReceita;

    @Convert(converter = TipoArrecadacaoConverter.class)
    @Column(name = "idtipoarrecadacao")
    private TipoArrecadacao tipoArrecadacao;

    /**
     * Starts at zero rather than null until a value is set.
     */
    @Column(name = "vlarrecadacao")
    private BigDecimal valorArrecadacao = BigDecimal.ZERO;

    private Long nrCredito;

    private Long nrAnoCredito;

    private Long nrDivida;

    private Long nrAnoDivida;

    private Long nrMes;

    private Long nrAno;
}
