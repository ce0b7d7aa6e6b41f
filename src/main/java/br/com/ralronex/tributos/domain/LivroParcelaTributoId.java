/*
 * Composite key made of two many-to-one links, the book registro over four join columns and the
 * debit parcela tributo. Equality and toString use exactly these two links, so two keys are equal
 * when they point at equal registros and equal debits.
 */
package br.com.ralronex.tributos.domain;

import java.io.Serializable;

import javax.persistence.Embeddable;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

/**
 * Key of a debit parcela tributo inscribed in a book registro.
 */
@Data
@NoArgsConstructor
@EqualsAndHashCode(of = {"livroRegistro", "debitoParcelaTributo"})
@ToString(of = {"livroRegistro", "debitoParcelaTributo"})
@Embeddable
public class LivroParcelaTributoId implements Serializable {

    private static final long serialVersionUID = 1L;

    @ManyToOne
    @JoinColumns({
            @JoinColumn(name = "entidade", referencedColumnName = "entidade"),
            @JoinColumn(name = "exercicio", referencedColumnName = "exercicio"),
            @JoinColumn(name = "livro", referencedColumnName = "livro"),
            @JoinColumn(name = "sequencia", referencedColumnName = "sequencia")
    })
    private LivroRegistro livroRegistro;

    // Iddebitoparcelareceita is also the fifth column that LivroEstornoParcelaTributo joins on to
    // reach an entry.
    @ManyToOne
    @JoinColumn(name = "iddebitoparcelareceita")
    private DebitoParcelaTributo debitoParcelaTributo;
}
