/*
 * Stores one petition inside a lot, linked to the generated document and to detail rows, each
 * pointing at a source document. The lot sets its back-reference and calls setChildrenId so
 * details point here too. Value, owner and mixed-registration checks are worked out in memory from
 * the details.
 */
package br.com.ralronex.tributos.domain.documento.peticao;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.metamodel.annotation.MetaModelIgnore;
import br.com.ralronex.tributos.domain.Documento;
import br.com.ralronex.tributos.domain.Pessoa;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * Equality and toString use only id, which keeps printing from touching the lazy lot, document or
 * details.
 */
@Entity
@Table(name = "triblotepeticaoitem")
@Data
@EqualsAndHashCode(of = "id")
@ToString(of = "id")
public class LotePeticaoItem implements EloEntity<Long> {

    @Id
    @EloSequence(sequenceName = "SLOTEPETICAOITEM")
    private Long id;

    private Long sequencia;

    @NotNull
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "idlotepeticao", nullable = false)
    @JsonIgnore
    @MetaModelIgnore
    private LotePeticao lote;

    /**
     * Document produced for this petition, distinct from the source documents held by each detail.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "iddocumentogerado", nullable = false)
    @JsonIgnoreProperties("entidadeTributacao")
    private Documento documento;

    @OneToMany(mappedBy = "item", orphanRemoval = true, cascade = CascadeType.ALL)
    private List<LotePeticaoItemDetalhe> detalhes = new ArrayList<>();

    /**
     * Links each detail back to this item so its required idlotepeticaoitem column is filled when
     * cascaded.
     */
    @JsonIgnore
    public void setChildrenId() {
        this.detalhes.forEach(lotePeticaoItemDetalhe -> lotePeticaoItemDetalhe.setItem(this));
    }

    /**
     * Sums each detail's total, starting from zero; details of 100.00 and 50.50 give 150.50, no
     * details give 0.
     */
    public BigDecimal getValorTotal() {
        return detalhes.stream()
                .map(LotePeticaoItemDetalhe::getValorTotal)
                .reduce(BigDecimal.ZERO, BigDecimal::add);
    }

    /**
     * Takes the owner from the first detail's document only; returns null when there are no
     * details.
     */
    public Pessoa getPessoa() {
        if (!Objects.isNull(detalhes) && !detalhes.isEmpty()) {
            return detalhes.get(0).getDocumento().getPessoa();
        }
        return null;
    }

    /**
     * True when the details' documents reference more than one distinct cadastroGeral, compared by
     * equals; with zero or one detail it is always false.
     */
    @JsonIgnore
    public Boolean hasPeticoesCadastrosDiferentes() {
        return getDetalhes().stream()
                .map(LotePeticaoItemDetalhe::getDocumento)
                .map(Documento::getCadastroGeral)
                .distinct()
                .count() > 1L;
    }
}
