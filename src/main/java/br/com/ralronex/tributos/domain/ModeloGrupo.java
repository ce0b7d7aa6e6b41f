/*
 * Maps a boletim field group by its assigned idkey and description. ModeloCampo points at it
 * through TRIBMODELOGRUPO_IDKEY.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.domain.support.EloEntity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

/**
 * A group of the boletim (characteristics form) fields shared with the Geomais GIS.
 */
@Entity
@Table(name = "tribmodelogrupo")
@Getter
@Setter
@EqualsAndHashCode(of = "id")
public class ModeloGrupo implements EloEntity<Long> {

    /**
     * No generator is declared, and equals and hashCode use only this id.
     */
    @Id
    @Column(name = "idkey")
    private Long id;

    private String descricao;
}
