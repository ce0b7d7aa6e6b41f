/*
 * Maps a stretch of a logradouro along one face of a SetorQuadra, and owns its dynamic-field
 * answers through a unidirectional one-to-many. Answers should be replaced with
 * mergeRespostasLogradouro rather than a new list. That keeps the same collection instance
 * Hibernate tracks, so answers dropped from it are deleted as orphans.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.tributos.domain.camposdinamicos.RespostaLogradouro;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

/**
 * A section of a logradouro fronting one face of a quadra, with the answers to its dynamic
 * fields.
 */
@Entity
@Table(name = "triblogradourotestada")
@Getter
@Setter
@EqualsAndHashCode(of = "id")
public class LogradouroTestada implements EloEntity<Long> {

    /**
     * The idkey comes from sequence S_TRIBLOGRADOUROTESTADA_ID.
     */
    @Id
    @Column(name = "idkey")
    @EloSequence(sequenceName = "S_TRIBLOGRADOUROTESTADA_ID")
    private Long id;

    @ManyToOne
    @JoinColumn(name = "TRIBSETORQUADRA_IDKEY")
    private SetorQuadra setorQuadra;

    private String faceQuadra;

    @ManyToOne
    private Logradouro logradouro;

    /**
     * This list writes TRIBLOGRADOUROTESTADA_IDKEY of its rows.
     */
    @OneToMany(cascade = CascadeType.ALL, orphanRemoval = true)
    @JoinColumn(name = "TRIBLOGRADOUROTESTADA_IDKEY", nullable = false)
    private List<RespostaLogradouro> respostasLogradouro = new ArrayList<>();

    /**
     * Replaces the answers with the given ones, keeping the list instance as orphan removal
     * requires.
     */
    public void mergeRespostasLogradouro(List<RespostaLogradouro> respostas) {
        // The argument must not be this same list, since clear would empty it before addAll copies
        // from it. A null argument throws only after the old answers are cleared.
        respostasLogradouro.clear();
        respostasLogradouro.addAll(respostas);
    }
}
