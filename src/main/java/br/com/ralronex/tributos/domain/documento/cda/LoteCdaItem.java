/*
 * Holds one certificate of a CDA lot and owns its debt details and named people through mappedBy
 * lists with cascade and orphan removal. The lot reference is lazy and hidden from JSON and the
 * metamodel, so writing an item never walks back to the lot. calculateValorTotal sums the details'
 * totals, and setChildrenId must run before saving new children.
 */
package br.com.ralronex.tributos.domain.documento.cda;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.metamodel.annotation.MetaModelIgnore;
import br.com.ralronex.tributos.domain.CadastroGeral;
import br.com.ralronex.tributos.domain.Documento;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * One certificate to issue in a lot: a cadastro, the debts it covers (itemDetalhes), the people
 * it names (itemPessoas) and, once issued, its document.
 */
@Entity
@Table(name = "triblotecdaitem")
@Data
@EqualsAndHashCode(of = "id")
@ToString(of = {"id", "sequencia"})
public class LoteCdaItem implements EloEntity<Long> {

    @Id
    @EloSequence(sequenceName = "SLOTECDAITEM", applyOnMerge = true)
    private Long id;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "idlotecda", nullable = false)
    @JsonIgnore
    @MetaModelIgnore
    private LoteCda lote;

    private Long sequencia;

    @ManyToOne
    @JoinColumn(name = "idcadastrogeral")
    @JsonIgnoreProperties({"cadastroGeralIsencoes", "cadastroImobiliarioAvaliacoes",
            "cadastroImobiliarioSegmentos", "cadastroImobiliarioTestadas", "boletinsImobiliarioTerreno",
            "imobiliarioTestadasGenericas"})
    private CadastroGeral cadastroGeral;

    @ManyToOne
    @JoinColumn(name = "iddocumento")
    @JsonIgnoreProperties("entidadeTributacao")
    private Documento documento;

    @OneToMany(mappedBy = "item", orphanRemoval = true, cascade = CascadeType.ALL)
    private List<LoteCdaItemDetalhe> itemDetalhes = new ArrayList<>();

    @OneToMany(mappedBy = "loteItem", orphanRemoval = true, cascade = CascadeType.ALL)
    private List<LoteCdaItemPessoa> itemPessoas = new ArrayList<>();

    /**
     * Value plus multa, juros and correção of all the item's details.
     */
    public BigDecimal calculateValorTotal() {
        // ZERO is the starting value, so an item with no details totals 0; details totalling 100
        // and 20.50 give 120.50. No null can reach the sum, since getValorTotal reads null parts
        // as zero.
        return itemDetalhes.stream()
                .map(LoteCdaItemDetalhe::getValorTotal)
                .reduce(BigDecimal.ZERO, BigDecimal::add);
    }

    /**
     * Points details and people at this item, as their mappedBy collections require before saving.
     */
    public void setChildrenId() {
        // Without this, a new detail carries a null item and breaks the nullable=false
        // idlotecdaitem join column on insert.
        itemDetalhes.forEach(detalhe -> detalhe.setItem(this));
        itemPessoas.forEach(pessoa -> pessoa.setLoteItem(this));
    }
}
