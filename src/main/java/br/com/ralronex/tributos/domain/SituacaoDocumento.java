/*
 * Maps document situations from TRIBSITUACAODOCUMENTO with a hand-assigned id. The two factories
 * return new, unmanaged instances holding only an id, for use where just the key matters. Equality
 * on id lets them match loaded rows.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.domain.support.EloEntity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import org.hibernate.validator.constraints.Length;

@Entity
@Getter
@Setter
@EqualsAndHashCode(of = "id")
@ToString
@Table(name = "TRIBSITUACAODOCUMENTO")
public class SituacaoDocumento implements EloEntity<Long>, Serializable {

    @Id
    @Column(name = "IDSITUACAODOCUMENTO")
    private Long id;

    @Length(max = 100)
    @NotNull(message = "Descricão é obrigatório")
    private String descricao;

    private Boolean cancelamento;

    /**
     * Uses id 1. descricao stays null, so this instance fails the NotNull rule if it is validated
     * for saving.
     */
    public static SituacaoDocumento aberto() {
        SituacaoDocumento situacaoDocumento = new SituacaoDocumento();
        situacaoDocumento.setId(1L);
        return situacaoDocumento;
    }

    /**
     * Same pattern as aberto, with id 3.
     */
    public static SituacaoDocumento cancelado() {
        SituacaoDocumento situacaoDocumento = new SituacaoDocumento();
        situacaoDocumento.setId(3L);

        return situacaoDocumento;
    }

}
