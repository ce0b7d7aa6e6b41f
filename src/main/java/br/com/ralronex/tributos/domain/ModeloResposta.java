/*
 * Maps an Envers-audited answer choice of a ModeloCampo, and can tell whether two answers belong
 * to the same field.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.domain.support.EloEntity;

import javax.persistence.Column;
import javax.persistence.Entity;

import org.hibernate.envers.Audited;
import org.hibernate.envers.RelationTargetAuditMode;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

@Entity
@Audited
@Table(name = "tribmodeloresposta")
@Getter
@Setter
@EqualsAndHashCode(of = "id")
public class ModeloResposta implements EloEntity<Long> {

    @Id
    @Column(name = "idkey")
    private Long id;

    private String descricao;

    /**
     * The field this answer is a choice of.
     */
    @ManyToOne
    @JoinColumn(name = "TRIBMODELOCAMPO_IDKEY")
    @Audited(targetAuditMode = RelationTargetAuditMode.NOT_AUDITED)
    private ModeloCampo campo;

    /**
     * Whether both answer the same field; an answer without a field only matches itself.
     */
    public boolean mesmoCampo(ModeloResposta outra) {
        // Equal campo ids return true. With a null campo the answers' ids are compared instead, so
        // two unsaved answers with null ids also match. When campo is set, outra must not be null.
        return campo == null ? equals(outra) : campo.equals(outra.getCampo());
    }

}
