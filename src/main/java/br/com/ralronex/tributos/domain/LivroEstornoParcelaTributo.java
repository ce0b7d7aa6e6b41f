/*
 * Links one reversal to one inscribed LivroParcelaTributo entry and the MotivoDeducao given as the
 * cancellation reason. Its idlivroestorno foreign key has no field here and is written by
 * LivroEstorno's list.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * A book entry reversed by a LivroEstorno, with the reason.
 */
@Entity
@Table(name = "TRIBLIVROESTORNOPARCELATRIBUTO")
@Getter
@Setter
@EqualsAndHashCode(of = "id")
@ToString(of = "id")
public class LivroEstornoParcelaTributo implements EloEntity<Long>, Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @EloSequence(sequenceName = "S_TRIBLIVROESTORNOPARCELATRIBUTO_ID", applyOnMerge = true)
    private Long id;

    /**
     * The five columns together match the composite key of LivroParcelaTributo: the four registro
     * columns plus iddebitoparcelareceita. All five must be set for the link to resolve to a
     * single entry.
     */
    @ManyToOne
    @JoinColumns({
            @JoinColumn(name = "entidade", referencedColumnName = "entidade"),
            @JoinColumn(name = "exercicio", referencedColumnName = "exercicio"),
            @JoinColumn(name = "livro", referencedColumnName = "livro"),
            @JoinColumn(name = "sequencia", referencedColumnName = "sequencia"),
            @JoinColumn(name = "iddebitoparcelareceita", referencedColumnName = "iddebitoparcelareceita")
    })
    private LivroParcelaTributo livroParcelaTributo;

    /**
     * No join column is named, so the column name follows the JPA default for this field.
     */
    @ManyToOne
    private MotivoDeducao motivoCancelamento;
}
