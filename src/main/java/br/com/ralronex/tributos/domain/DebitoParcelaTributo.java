/*
 * Maps the amount of one tributo, held in the receita column, that is charged on a debt parcel,
 * with its current and original value. Rows are keyed by a sequence-generated id. The parcel link
 * writes the seven natural-key columns. The duplicate plain fields expose those columns for
 * queries and for DebitoTributoId.of, and a formula fetches the owning debt's id.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.metamodel.annotation.MetaModelIgnore;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import org.hibernate.annotations.Formula;

/**
 * The parcel key columns are written through debitoParcela; the plain key fields only read them.
 */
@Entity
@Table(name = "tribdebitoparcelareceita")
@Getter
@Setter
@EqualsAndHashCode(of = "id")
@ToString(of = {"id", "tributo", "valor"})
public class DebitoParcelaTributo implements EloEntity<Long>, Serializable {

    @Id
    @Column(name = "iddebitoparcelareceita")
    @EloSequence
    private Long id;

    @JsonIgnore
    @MetaModelIgnore
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumns({
            @JoinColumn(name = "entidade", referencedColumnName = "entidade"),
            @JoinColumn(name = "exercicio", referencedColumnName = "exercicio"),
            @JoinColumn(name = "tipocadastro", referencedColumnName = "tipoCadastro"),
            @JoinColumn(name = "cadastroGeral", referencedColumnName = "cadastroGeral"),
            @JoinColumn(name = "guiarecolhimento", referencedColumnName = "guiarecolhimento"),
            @JoinColumn(name = "subdivida", referencedColumnName = "subdivida"),
            @JoinColumn(name = "parcela", referencedColumnName = "parcela")})
    private DebitoParcela debitoParcela;

    // Setting these plain fields changes nothing in the table; their values come from the row when
    // it is loaded.
    @Column(name = "entidade", insertable = false, updatable = false)
    private Long entidade;

    @Column(name = "exercicio", insertable = false, updatable = false)
    private Long exercicio;

    @Column(name = "tipocadastro", insertable = false, updatable = false)
    private Long tipoCadastro;

    @Column(name = "cadastroGeral", insertable = false, updatable = false)
    private Long cadastroGeral;

    @Column(name = "guiarecolhimento", insertable = false, updatable = false)
    private Long divida;

    @Column(name = "subdivida", insertable = false, updatable = false)
    private Long subDivida;

    @Column(name = "parcela", insertable = false, updatable = false)
    private Long parcela;

    // Subquery run on each load. It finds tribdebito's iddebito for the same entidade, exercicio,
    // tipocadastro, cadastrogeral, guiarecolhimento and subdivida, which is the parcel's debt
    // without the parcela column. Hibernate qualifies the unqualified names with this row's alias.
    // The value is null when no debt matches, and it is never written.
    @Formula("(select td.iddebito from tribdebito td where td.entidade = entidade and td.exercicio = exercicio"
            + " and td.tipocadastro = tipocadastro and td.cadastrogeral = cadastrogeral"
            + " and td.guiarecolhimento = guiarecolhimento and td.subdivida = subdivida)")
    private Long idDebito;

    @Column(name = "receita")
    private String tributo;

    // valor and valorOriginal start at zero rather than null, so a new tributo adds as zero until
    // it is set.
    private BigDecimal valor = BigDecimal.ZERO;

    private BigDecimal valorOriginal = BigDecimal.ZERO;

    // Returns valor as it is; nothing is added to it here.
    public BigDecimal getValorTotal() {
        return valor;
    }
}
