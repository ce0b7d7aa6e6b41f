/*
 * Maps a dívida ativa book row keyed by LivroId, owning its LivroRegistro rows through a cascaded
 * one-to-many that is mapped by the book link inside each registro's key (id.livro). The registro
 * side owns that foreign key, so every registro's key has to point at this book before the book is
 * saved. setLivroRegistroId makes that so, and should run after registros are added and before the
 * book is persisted or merged.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.metamodel.annotation.MetaModelIgnore;
import br.com.ralronex.tributos.domain.batch.BatchJobExecution;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * A dívida ativa book. Its registros (pages) hold the debit parcela tributos inscribed in it; the
 * book is filled by the job that inscribes the debts (batchJobExecution).
 */
@Entity
@Table(name = "TRIBLIVRO")
@Getter
@Setter
@EqualsAndHashCode(of = "id")
@ToString(of = "id")
public class Livro implements EloEntity<LivroId>, Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private LivroId id;

    /**
     * Whether a debt's parcelas are inscribed together, as one englobed debt.
     */
    private Boolean englobaParcelas = Boolean.FALSE;

    @ManyToOne
    @JoinColumn(name = "IDJOB", referencedColumnName = "JOB_EXECUTION_ID")
    private BatchJobExecution batchJobExecution;

    /**
     * Cascade ALL means persisting, merging or removing the book does the same to these registros.
     * The list is kept out of JSON and the metamodel.
     */
    @JsonIgnore
    @MetaModelIgnore
    @OneToMany(mappedBy = "id.livro", cascade = CascadeType.ALL)
    private List<LivroRegistro> registros = new ArrayList<>();

    /**
     * Points every registro's key at this book, so registros added to a new book are saved with
     * its key.
     */
    public void setLivroRegistroId() {
        // Assumes every registro already has a non-null id, since a registro without one throws
        // NullPointerException here. Sequencia is not touched, so it must be set separately.
        registros.forEach(registro -> registro.getId().setLivro(this));
    }
}
