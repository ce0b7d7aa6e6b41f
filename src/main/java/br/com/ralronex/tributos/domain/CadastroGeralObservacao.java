/*
 * Maps TRIBCADASTROGERALOBSERVACAO, holding free-text notes on a CadastroGeral; ids come from
 * S_TRIBCADASTROGERALOBSERVACAO_ID. Equality and hashCode use only id, so two unsaved notes, both
 * with a null id, compare equal.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.time.LocalDate;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * A note written on a cadastro, by whom and when.
 */
@Entity
@Table(name = "TRIBCADASTROGERALOBSERVACAO")
@Getter
@Setter
@EqualsAndHashCode(of = "id")
@ToString(of = {"id", "observacao"})
public class CadastroGeralObservacao implements EloEntity<Long>, Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @EloSequence(sequenceName = "S_TRIBCADASTROGERALOBSERVACAO_ID")
    private Long id;

    // Hidden from JSON in both directions, so a serialized note carries no cadastro and a client
    // cannot set it through JSON; toString also leaves it out.
    @JsonIgnore
    @ManyToOne
    @JoinColumn(name = "idcadastrogeral")
    private CadastroGeral cadastroGeral;

    // The column is declared 4000 characters long.
    @Column(length = 4000)
    private String observacao;

    private String usuario;

    private LocalDate dataInclusao;
}
