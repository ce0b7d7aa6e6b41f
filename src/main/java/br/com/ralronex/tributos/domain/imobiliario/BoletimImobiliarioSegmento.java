/*
 * Audited entity that stores a typed answer (ModeloResposta plus free text) for an imobiliario
 * segmento. Envers writes its history to TRIBBOLETIMIMOBSEGMENTO_AUD.
 */
package br.com.ralronex.tributos.domain.imobiliario;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.tributos.domain.ModeloResposta;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

import org.hibernate.envers.AuditTable;
import org.hibernate.envers.Audited;
import org.hibernate.envers.NotAudited;

@Entity
@Table(name = "TRIBBOLETIMIMOBILIARIOSEGMENTO")
@Audited
@Data
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
@AuditTable("TRIBBOLETIMIMOBSEGMENTO_AUD")
@NoArgsConstructor
public class BoletimImobiliarioSegmento implements EloEntity<Long> {

    /**
     * The id comes from the sequence named in EloSequence, and it is the sole equals/hashCode
     * field.
     */
    @Id
    @Column(name = "idkey")
    @EloSequence(sequenceName = "S_TRIBBOLETIMIMOBILIARIOSEGMEN", applyOnMerge = true)
    @EqualsAndHashCode.Include
    private Long id;

    @ManyToOne
    @JoinColumn(name = "TRIBMODELORESPOSTA_IDKEY")
    private ModeloResposta modeloResposta;

    @Column(length = 150)
    private String descricaoResposta;

    /**
     * A raw foreign-key number rather than a relationship, excluded from auditing, so changing
     * only this field creates no audit revision.
     */
    @NotAudited
    @Column(name = "TRIBIMOBILIARIOSEGMENTO_IDKEY")
    private Long idImobiliarioSegmento;

    /**
     * Copies only the two answer fields, including nulls, and keeps this row's id and
     * idImobiliarioSegmento. A null argument throws NullPointerException.
     */
    public void merge(BoletimImobiliarioSegmento boletimImobiliarioSegmento) {
        this.modeloResposta = boletimImobiliarioSegmento.getModeloResposta();
        this.descricaoResposta = boletimImobiliarioSegmento.getDescricaoResposta();
    }
}
