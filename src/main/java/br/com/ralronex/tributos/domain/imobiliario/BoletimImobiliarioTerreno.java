/*
 * Audited entity holding a typed answer (ModeloResposta plus up to 150 characters of text) for a
 * cadastro imobiliario. Envers writes its history to TRIBBOLETIMIMOBTERRENO_AUD.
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
import lombok.ToString;

import org.hibernate.envers.AuditTable;
import org.hibernate.envers.Audited;
import org.hibernate.envers.NotAudited;

@Entity
@Table(name = "TRIBBOLETIMIMOBILIARIOTERRENO")
@Audited
@Data
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
@AuditTable("TRIBBOLETIMIMOBTERRENO_AUD")
@NoArgsConstructor
@ToString(onlyExplicitlyIncluded = true)
public class BoletimImobiliarioTerreno implements EloEntity<Long> {

    /**
     * Generated from the named sequence. The id is the only field used by toString and
     * equals/hashCode, so printing never touches modeloResposta.
     */
    @Id
    @Column(name = "idkey")
    @EloSequence(sequenceName = "S_TRIBBOLETIMIMOBILIARIOTERREN", applyOnMerge = true)
    @ToString.Include
    @EqualsAndHashCode.Include
    private Long id;

    @ManyToOne
    @JoinColumn(name = "TRIBMODELORESPOSTA_IDKEY")
    private ModeloResposta modeloResposta;

    @Column(length = 150)
    private String descricaoResposta;

    /**
     * A plain column, not an association, and not audited, so revisions do not capture which
     * cadastro the row belongs to.
     */
    @NotAudited
    @Column(name = "TRIBCADASTROIMOBILIARIO_IDKEY")
    private Long idCadastroImobiliario;

    /**
     * Overwrites only modeloResposta and descricaoResposta, null values included. The id and
     * idCadastroImobiliario stay as they were.
     */
    public void merge(BoletimImobiliarioTerreno boletimImobiliarioTerreno) {
        this.modeloResposta = boletimImobiliarioTerreno.getModeloResposta();
        this.descricaoResposta = boletimImobiliarioTerreno.getDescricaoResposta();
    }
}
