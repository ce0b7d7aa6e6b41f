/*
 * Holds a lot of CDA certificates and owns its items, which in turn own their details and people.
 * A batch execution records the simulation run, while idArquivoImpressao, dataImpressao and
 * usuarioImpressao record the print step. setChildrenId must run before saving a lot with new
 * children, so that every back-reference down the tree is set.
 */
package br.com.ralronex.tributos.domain.documento.cda;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.tributos.domain.batch.BatchJobExecution;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

import org.hibernate.validator.constraints.Length;

/**
 * A lot of dívida ativa certificates (CDA): first simulated from a debt filter by a batch job, one
 * item per certificate to issue, then printed as one PDF.
 */
@Entity
@Table(name = "triblotecda")
@Data
@EqualsAndHashCode(of = "id")
@ToString(exclude = "itens")
public class LoteCda implements EloEntity<Long> {

    @Id
    @EloSequence(sequenceName = "SLOTECDA")
    private Long id;

    private LocalDate dataSimulacao;

    private SituacaoLoteCda situacao;

    @Length(max = 250)
    private String usuario;

    @Length(max = 4000)
    private String filtro;

    /**
     * Joined on the batch table's JOB_EXECUTION_ID column, named explicitly on both sides.
     */
    @ManyToOne
    @JoinColumn(name = "IDJOB", referencedColumnName = "JOB_EXECUTION_ID")
    private BatchJobExecution batchJobExecutionSimulacao;

    private UUID idArquivoImpressao;

    private LocalDate dataImpressao;

    @Length(max = 250)
    private String usuarioImpressao;

    /**
     * Hidden from JSON so that writing a lot never lists its items; orphan removal deletes an
     * item's row once it leaves this list.
     */
    @JsonIgnore
    @OneToMany(mappedBy = "lote", orphanRemoval = true, cascade = CascadeType.ALL)
    private List<LoteCdaItem> itens = new ArrayList<>();

    /**
     * The sequence for a new item: one past the highest of the items, 1 for an empty lot.
     */
    @JsonIgnore
    public Long getItemNextSequence() {
        // Null sequences are skipped: items numbered 1, 2 and 5 give 6, and items that all lack a
        // sequence give 1. Two calls made before either new item gets its sequence return the same
        // number.
        return itens.stream()
                .map(LoteCdaItem::getSequencia)
                .filter(sequencia -> sequencia != null)
                .max(Long::compareTo)
                .orElse(0L) + 1;
    }

    /**
     * itens is a mappedBy collection, so each item must point at this lot before saving; this
     * sets lote on each item and the item on its details and people.
     */
    @JsonIgnore
    public void setChildrenId() {
        // Reaches only one level itself; LoteCdaItem.setChildrenId carries the back-references on
        // to details and people.
        itens.forEach(item -> {
            item.setLote(this);
            item.setChildrenId();
        });
    }
}
