/*
 * Maps TRIBCONTABANCARIA, a bank account with its agency, account number text and description. The
 * id has no sequence, so rows come with a known id. Equality uses only id, even though entidade
 * plus contaBancaria also identify the account, so two instances with different ids and the same
 * pair compare unequal.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.domain.support.EloEntity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * A bank account of an entidade. Besides the id, entidade plus contaBancaria (the account code)
 * identify it; payments refer to it by that pair.
 */
@Entity
@Table(name = "TRIBCONTABANCARIA")
@Getter
@Setter
@EqualsAndHashCode(of = "id")
@ToString
public class ContaBancaria implements EloEntity<Long>, Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @Column(name = "id")
    private Long id;

    private Long entidade;

    @Column(name = "contabancaria")
    private Long contaBancaria;

    private String descricao;

    private String conta;

    @ManyToOne
    private Agencia agencia;

    /**
     * The account's code in the accounting system.
     */
    private Long localContabil;
}
