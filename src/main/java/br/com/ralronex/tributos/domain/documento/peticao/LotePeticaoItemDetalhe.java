/*
 * Stores one source document that backs a petition item, plus an optional inconsistency note. Its
 * three amount getters sum, over the document's active-debt items, either their total, their base
 * value or their surcharges, so the item and lot totals rest on these sums. Each getter walks the
 * lazy document association on every call.
 */
package br.com.ralronex.tributos.domain.documento.peticao;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.metamodel.annotation.MetaModelIgnore;
import br.com.ralronex.tributos.domain.Documento;
import br.com.ralronex.tributos.domain.DocumentoItemDividaAtiva;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.math.BigDecimal;

import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

import org.hibernate.validator.constraints.Length;

/**
 * Equality and toString use only id, keeping the lazy item and document out of printing.
 */
@Entity
@Table(name = "triblotepeticaoitemdetalhe")
@Data
@EqualsAndHashCode(of = "id")
@ToString(of = "id")
public class LotePeticaoItemDetalhe implements EloEntity<Long> {

    @Id
    @EloSequence(sequenceName = "SLOTEPETICAOITEMDETALHE")
    private Long id;

    /**
     * Required back-reference to the owning item; it holds the foreign key, so the item's
     * setChildrenId must fill it before saving.
     */
    @NotNull
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "idlotepeticaoitem", nullable = false)
    @JsonIgnore
    @MetaModelIgnore
    private LotePeticaoItem item;

    @NotNull
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "iddocumento", nullable = false)
    @JsonIgnoreProperties("entidadeTributacao")
    private Documento documento;

    /**
     * Free text explaining a problem found with this document, up to 1000 characters.
     */
    @Length(max = 1000, message = "Tamanho máximo da inconsistência é 1000 caracteres.")
    private String inconsistencia;

    /**
     * Adds each active-debt item's total to zero; items of 120.00 and 80.00 give 200.00, and a
     * document with no such items gives 0. A null documento throws NullPointerException.
     */
    public BigDecimal getValorTotal() {
        return documento.getDocumentoItemDividaAtivas().stream()
                .map(DocumentoItemDividaAtiva::getTotal)
                .reduce(BigDecimal.ZERO, BigDecimal::add);
    }
    /**
     * Same walk as getValorTotal but sums only the base value, before surcharges.
     */
    public BigDecimal getValor() {
        return documento.getDocumentoItemDividaAtivas().stream()
                .map(DocumentoItemDividaAtiva::getValor)
                .reduce(BigDecimal.ZERO, BigDecimal::add);
    }

    /**
     * Sums only the surcharge part of each active-debt item, again starting from zero.
     */
    public BigDecimal getValorAcrescimos() {
        return documento.getDocumentoItemDividaAtivas().stream()
                .map(DocumentoItemDividaAtiva::getTotalAcrescimos)
                .reduce(BigDecimal.ZERO, BigDecimal::add);
    }
}
