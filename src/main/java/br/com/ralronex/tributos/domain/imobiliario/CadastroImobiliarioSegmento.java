/*
 * Stores one segment row of an imobiliário cadastro with its tipo and situação.
 * CadastroImobiliario.mergeSegmentos pairs segments by sequencia and updates only tipo and
 * situação, so a kept segment's id and cadastroGeral never change in a Geomais merge.
 */
package br.com.ralronex.tributos.domain.imobiliario;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.tributos.domain.SituacaoSegmentoImob;
import br.com.ralronex.tributos.domain.TipoSegmento;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

/**
 * A building segment (unit) of an imobiliário cadastro, numbered by sequencia within it.
 */
@Entity
@Table(name = "tribimobiliariosegmento")
@Getter
@Setter
@EqualsAndHashCode(of = "id")
public class CadastroImobiliarioSegmento implements EloEntity<Long> {

    @Id
    @Column(name = "idkey")
    @EloSequence(sequenceName = "S_TRIBIMOBILIARIOSEGMENTO_ID")
    private Long id;

    /**
     * Number of the cadastro the segment belongs to.
     */
    private Long cadastroGeral;

    /**
     * Should be unique within a cadastro, since the merge pairs segments one to one by this value.
     */
    private Long sequencia;

    @ManyToOne
    private TipoSegmento tipoSegmento;

    @ManyToOne
    private SituacaoSegmentoImob situacaoSegmento;
}
