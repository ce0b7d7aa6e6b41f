/*
 * Entity with only its key, the quadricula column.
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
 * Keyed by its code as the user enters it; nothing generates it.
 */
@Entity
@Table(name = "tribquadricula")
@Getter
@Setter
@EqualsAndHashCode(of = "id")
public class Quadricula implements EloEntity<String> {

    /**
     * No generator applies, so the caller sets the code; equality compares only this code, so two
     * instances with the same code are equal.
     */
    @Id
    @Column(name = "quadricula")
    private String id;
}
