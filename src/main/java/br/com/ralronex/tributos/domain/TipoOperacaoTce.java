/*
 * Lookup of operation types per state, with the code the external files carry, a description, the
 * state and a default flag; equality compares only the id.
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
 * TCE operation type of a deduction (read-only lookup). codigoTce is the code the TCE files carry.
 */
@Entity
@Table(name = "tipooperacaotce")
@Getter
@Setter
@EqualsAndHashCode(of = "id")
public class TipoOperacaoTce implements EloEntity<Long> {

    /**
     * No generator applies; rows are only read.
     */
    @Id
    @Column(name = "idtipooperacaotce")
    private Long id;

    private String codigoTce;

    /**
     * Display text only.
     */
    private String descricao;

    /**
     * The state whose audit court (TCE) defines the type.
     */
    private String unidadeFederacao;

    /**
     * The type a collection goes under in that court's files when it has no deduction type.
     */
    private Boolean padrao = Boolean.FALSE;
}
