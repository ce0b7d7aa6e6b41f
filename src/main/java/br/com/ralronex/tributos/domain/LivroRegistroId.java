/*
 * Key of LivroRegistro that joins to Livro on its three key columns and adds a sequence within the
 * book.
 */
package br.com.ralronex.tributos.domain;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

import javax.persistence.Embeddable;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

/**
 * Key of a book registro: the book plus the registro's sequence in it.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode(of = {"livro", "sequencia"})
@ToString(of = "sequencia")
@Embeddable
public class LivroRegistroId implements Serializable {

    private static final long serialVersionUID = 1L;

    // Left out of JSON and out of toString, which shows only sequencia. It still takes part in
    // equals and hashCode, together with sequencia.
    @JsonIgnore
    @ManyToOne
    @JoinColumns({
            @JoinColumn(name = "entidade", referencedColumnName = "entidade"),
            @JoinColumn(name = "exercicio", referencedColumnName = "exercicio"),
            @JoinColumn(name = "livro", referencedColumnName = "livro")
    })
    private Livro livro;

    // Position of the registro within its book. Together with livro it must be unique.
    private Long sequencia;
}
