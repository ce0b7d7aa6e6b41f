/*
 * Street-type lookup with an id and an abbreviation; unlike its neighbours it does not implement
 * EloEntity.
 */
package br.com.ralronex.tributos.domain;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

@Entity
@Table(name = "tipologradouro")
@Getter
@Setter
@EqualsAndHashCode(of = "id")
public class TipoLogradouro {

    /**
     * No generator applies, and equality compares only this id.
     */
    @Id
    @Column(name = "tipologradouro")
    private Long id;

    private String sigla;
}
