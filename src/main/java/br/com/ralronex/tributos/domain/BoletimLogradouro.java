/*
 * Maps one answer recorded for a logradouro testada: the answer model it refers to and a
 * description of up to 150 characters.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.domain.support.EloEntity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

/**
 * An answer of the boletim of a logradouro testada (section).
 */
@Entity
@Table(name = "tribboletimlogradouro")
@Getter
@Setter
@EqualsAndHashCode(of = "id")
public class BoletimLogradouro implements EloEntity<Long> {

    /**
     * The key is stored in column idkey and has no generator, so it must be assigned before
     * saving.
     */
    @Id
    @Column(name = "idkey")
    private Long id;

    @ManyToOne
    @JoinColumn(name = "TRIBMODELORESPOSTA_IDKEY")
    private ModeloResposta modeloResposta;

    @Column(length = 150)
    private String descricaoResposta;

    /**
     * Holds the testada's id as a plain number rather than a relation, so nothing is loaded
     * through it.
     */
    @Column(name = "TRIBLOGRADOUROTESTADA_IDKEY")
    private Long idLogradouroTestada;
}
