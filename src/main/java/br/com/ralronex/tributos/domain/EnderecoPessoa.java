/*
 * Entity for a person's address in table pessoaendereco. Logradouro, bairro, cidade and
 * unidadeFederacao are many-to-one links that JPA fetches eagerly by default, so loading an
 * address loads all four. Equality uses only id, and principal starts false.
 */
package br.com.ralronex.tributos.domain;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

/**
 * Address of a Pessoa (column pessoa), kept by the legacy system.
 */
@Entity
@Table(name = "pessoaendereco")
@Getter
@Setter
@EqualsAndHashCode(of = "id")
public class EnderecoPessoa {

    @Id
    private Long id;

    @ManyToOne
    private Logradouro logradouro;

    private Long numero;

    private String complemento;

    @ManyToOne
    private Bairro bairro;

    @ManyToOne
    private Cidade cidade;

    @ManyToOne
    private UnidadeFederacao unidadeFederacao;

    private Long cep;

    private Boolean principal = Boolean.FALSE;
}
