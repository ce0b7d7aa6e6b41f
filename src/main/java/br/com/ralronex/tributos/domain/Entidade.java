/*
 * Entity for a public body keyed by the entidade column, holding its CNPJ, TCE code, state sigla,
 * principal flag (false on new instances) and municipality. Equality uses only id.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.domain.support.EloEntity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

/**
 * A public body (municipality) using the system.
 */
@Entity
@Table(name = "entidade")
@Getter
@Setter
@EqualsAndHashCode(of = "id")
public class Entidade implements EloEntity<Long> {

    @Id
    @Column(name = "entidade")
    private Long id;

    /**
     * Kept as text, unlike the numeric key.
     */
    private String cnpj;

    /**
     * Code of the entidade at the TCE; numeric text (callers read it with Long.valueOf).
     */
    private String identificacaoTce;

    /**
     * Sigla of the entidade's state, e.g. "PR".
     */
    private String unidadeFederacao;

    /**
     * Marks the entidade running the system (the one findByEntidadeprincipal returns).
     */
    private Boolean principal = Boolean.FALSE;

    /**
     * The municipality; bairros and logradouros of the cadastros belong to it.
     */
    @ManyToOne
    private Cidade cidade;
}
