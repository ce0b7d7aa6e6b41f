/*
 * JPA entity that maps the unidadefederacao table to one string identifier.
 */
package br.com.ralronex.tributos.domain;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

/**
 * Keyed by its sigla (e.g. "PR").
 */
@Entity
@Table(name = "unidadefederacao")
@Getter
@Setter
@EqualsAndHashCode(of = "unidadeFederacao")
public class UnidadeFederacao {

    /**
     * The only mapped field, used as primary key and as the sole input to equals and hashCode.
     */
    @Id
    private String unidadeFederacao;
}
