/*
 * Entity for a real-estate agency keyed by a sequence id in column idkey. It links eagerly to its
 * Pessoa and, through TRIBCADASTROGERAL_IDKEY, to a CadastroGeral. Equality uses only id.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.annotation.EloSequence;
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
 * A real-estate agency: its pessoa and, optionally, its own cadastro.
 */
@Entity
@Table(name = "tribimobiliaria")
@Getter
@Setter
@EqualsAndHashCode(of = "id")
public class Imobiliaria implements EloEntity<Long> {

    @Id
    @Column(name = "idkey")
    @EloSequence(sequenceName = "S_TRIBIMOBILIARIA_ID")
    private Long id;

    @ManyToOne
    private Pessoa pessoa;

    @ManyToOne
    @JoinColumn(name = "TRIBCADASTROGERAL_IDKEY")
    private CadastroGeral cadastroGeral;

    /**
     * New agencies start active.
     */
    private Boolean ativo = Boolean.TRUE;
}
