/*
 * Maps an item of a dívida ativa document under a composite id. The debt link is read through
 * formulas over this row's own columns, so it is set by filling exercicioDebito, codigoDivida and
 * the other fields, not the association. In the book link only exercicioLivro and livro are join
 * columns. The totals add the three acréscimos to valor and treat nulls as zero.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.metamodel.annotation.MetaModelIgnore;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Optional;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import org.hibernate.annotations.JoinColumnOrFormula;
import org.hibernate.annotations.JoinColumnsOrFormulas;
import org.hibernate.annotations.JoinFormula;
import org.hibernate.envers.Audited;
import org.hibernate.envers.NotAudited;

/**
 * A debit parcela tributo inscribed in a dívida ativa certificate (a Documento), with its values
 * at inscription. The debit is identified by its natural key (entidade, exercicioDebito,
 * tipoCadastro, cadastroGeral, codigoDivida, subDivida) plus tributo and parcela. Audited with its
 * document.
 */
@Audited
@Entity
@Table(name = "TRIBDOCUMENTOITEMDIVIDAATIVA")
@Getter
@Setter
@EqualsAndHashCode(of = "id")
@ToString(of = {"id", "tributo", "parcela", "valor"})
public class DocumentoItemDividaAtiva implements EloEntity<DocumentoItemDividaAtivaId>, Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private DocumentoItemDividaAtivaId id;

    // Read-only join: setting documento writes nothing, so entidade, exercicio, tipoDocumento and
    // documento have to reach the row through other mappings.
    @JsonIgnore
    @MetaModelIgnore
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumns({
            @JoinColumn(name = "entidade", referencedColumnName = "entidade", insertable = false, updatable = false),
            @JoinColumn(name = "exercicio", referencedColumnName = "exercicio", insertable = false, updatable = false),
            @JoinColumn(name = "tipoDocumento", referencedColumnName = "tipoDocumento", insertable = false, updatable = false),
            @JoinColumn(name = "documento", referencedColumnName = "documento", insertable = false, updatable = false)
    })
    private Documento documento;

    // The debt's exercise, kept apart from the document's exercicio; the debito formula joins on
    // it.
    private Long exercicioDebito;

    private Long tipoCadastro;

    private Long cadastroGeral;

    private Long codigoDivida;

    private Long subDivida;

    private String tributo;

    private Long parcela;

    // The formulas over this row's columns make the link read-only and map codigoDivida to the
    // debt's guiaRecolhimento. @NotAudited keeps the debt out of the item's audit records.
    @JsonIgnore
    @MetaModelIgnore
    @NotAudited
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumnsOrFormulas({
            @JoinColumnOrFormula(formula = @JoinFormula(value = "entidade", referencedColumnName = "entidade")),
            @JoinColumnOrFormula(formula = @JoinFormula(value = "exercicioDebito", referencedColumnName = "exercicio")),
            @JoinColumnOrFormula(formula = @JoinFormula(value = "tipoCadastro", referencedColumnName = "tipoCadastro")),
            @JoinColumnOrFormula(formula = @JoinFormula(value = "cadastroGeral", referencedColumnName = "cadastroGeral")),
            @JoinColumnOrFormula(formula = @JoinFormula(value = "codigoDivida", referencedColumnName = "guiaRecolhimento")),
            @JoinColumnOrFormula(formula = @JoinFormula(value = "subDivida", referencedColumnName = "subDivida"))
    })
    private Debito debito;

    /**
     * The book entry (livro) that inscribed the item; the book is of the item's entidade.
     */
    @JsonIgnore
    @MetaModelIgnore
    @NotAudited
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumnsOrFormulas({
            // Only the entidade part is a formula; exercicioLivro and livro are declared as join
            // columns.
            @JoinColumnOrFormula(formula = @JoinFormula(value = "entidade", referencedColumnName = "entidade")),
            @JoinColumnOrFormula(column = @JoinColumn(name = "exercicioLivro", referencedColumnName = "exercicio")),
            @JoinColumnOrFormula(column = @JoinColumn(name = "livro", referencedColumnName = "livro"))
    })
    private Livro livro;

    private Long numeroFolha;

    private Long numeroInscricao;

    // The four amounts start at zero; the getters still treat a null set later or loaded from the
    // row as zero.
    private BigDecimal valor = BigDecimal.ZERO;

    private BigDecimal valorCorrecao = BigDecimal.ZERO;

    private BigDecimal valorJuros = BigDecimal.ZERO;

    private BigDecimal valorMulta = BigDecimal.ZERO;

    /**
     * Correção, juros and multa together.
     */
    public BigDecimal getTotalAcrescimos() {
        // Each null part counts as zero; for example, correção 10.00, juros null and multa 2.50
        // give 12.50.
        return zeroIfNull(valorCorrecao).add(zeroIfNull(valorJuros)).add(zeroIfNull(valorMulta));
    }

    /**
     * Value plus acréscimos, as the lote de petição totals it.
     */
    public BigDecimal getTotal() {
        // For example, valor 100.00 with acréscimos of 12.50 gives 112.50; a null valor counts as
        // zero.
        return zeroIfNull(valor).add(getTotalAcrescimos());
    }

    private static BigDecimal zeroIfNull(BigDecimal valor) {
        // A null argument becomes BigDecimal.ZERO; any other value is returned as it is.
        return Optional.ofNullable(valor).orElse(BigDecimal.ZERO);
    }
}
