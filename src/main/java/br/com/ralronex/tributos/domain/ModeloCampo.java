/*
 * Maps one boletim field by its assigned idkey, with its description and the ModeloGrupo it
 * belongs to through TRIBMODELOGRUPO_IDKEY.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.domain.support.EloEntity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

/**
 * A boletim field; its possible answers are the ModeloResposta rows that point to it.
 */
@Entity
@Table(name = "tribmodelocampo")
@Getter
@Setter
@EqualsAndHashCode(of = "id")
public class ModeloCampo implements EloEntity<Long> {

    /**
     * Equality goes by this id alone, and ModeloResposta.mesmoCampo relies on that comparison.
     */
    @Id
    @Column(name = "idkey")
    private Long id;

    private String descricao;

    @ManyToOne
    @JoinColumn(name = "TRIBMODELOGRUPO_IDKEY")
    private ModeloGrupo grupo;
}
