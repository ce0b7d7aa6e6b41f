/*
 * JPA entity of table tribreceita, keyed by idkey. The Java field tributo holds the receita
 * column, and equality uses only the id.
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
 * A receita of one entidade and exercício. Its code (column receita) is what debts refer to.
 */
@Entity
@Table(name = "tribreceita")
@Getter
@Setter
@EqualsAndHashCode(of = "id")
public class Tributo implements EloEntity<Long> {

    @Id
    @Column(name = "idkey")
    private Long id;

    /**
     * Entidade and exercício are plain numeric columns, not associations, so loading a Tributo
     * joins nothing for them.
     */
    private Long entidade;

    private Long exercicio;

    @Column(name = "receita")
    private String tributo;

    /**
     * Joined by the accounting queries to tribreceitatipo.
     */
    @Column(name = "tiporeceita")
    private Long tipoReceita;
}
