/*
 * Maps a logradouro row by the id kept in column logradouro, with its description, TipoLogradouro
 * and Cidade.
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

@Entity
@Table(name = "logradouro")
@Getter
@Setter
@EqualsAndHashCode(of = "id")
public class Logradouro implements EloEntity<Long> {

    /**
     * No generator is declared, so the id must be assigned before the row is persisted.
     */
    @Id
    @Column(name = "logradouro")
    private Long id;

    private String descricao;

    @ManyToOne
    private TipoLogradouro tipoLogradouro;

    @ManyToOne
    private Cidade cidade;
}
