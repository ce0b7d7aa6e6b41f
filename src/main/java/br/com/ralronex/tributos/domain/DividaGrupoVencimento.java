/*
 * Maps a due-date group of a dívida, keyed by the dívida's entidade, exercicio and code plus a
 * group number, and owning its parcels. Callers attach the group with setDivida, which fills the
 * key, and pick a number with getProximoNumeroVencimento. They replace parcels through
 * mergeParcelas, which ends by pointing every parcel back at the group. Parcels are saved and
 * deleted with the group.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.domain.support.EloEntity;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import javax.persistence.CascadeType;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

/**
 * A set of due dates for the parcels of debts of a dívida.
 */
@Entity
@Table(name = "tribguiagrupovencimento")
@Getter
@Setter
@EqualsAndHashCode(of = "id")
public class DividaGrupoVencimento implements EloEntity<DividaGrupoVencimentoId> {

    @EmbeddedId
    private DividaGrupoVencimentoId id;

    /**
     * Read-only view of the key's entidade, exercicio and guiarecolhimento; see setDivida.
     */
    @JsonIgnore
    @ManyToOne
    @JoinColumns({
        @JoinColumn(name = "entidade", referencedColumnName = "entidade", insertable = false, updatable = false),
        @JoinColumn(name = "exercicio", referencedColumnName = "exercicio", insertable = false, updatable = false),
        @JoinColumn(name = "guiarecolhimento", referencedColumnName = "guiarecolhimento", insertable = false, updatable = false)
    })
    private Divida divida;

    private LocalDate dataBase;

    private Integer numeroParcelas;

    /**
     * Cascade ALL with orphanRemoval means a parcel dropped from this list is deleted when the
     * group is flushed. The list is changed in place, as mergeParcelas does.
     */
    @OneToMany(mappedBy = "dividaGrupoVencimento", cascade = CascadeType.ALL, orphanRemoval = true)
    private List<DividaGrupoVencimentoParcela> parcelas = new ArrayList<>();

    /**
     * Also copies the dívida's entidade, exercicio and code into the key, creating it if needed,
     * since the association itself writes no column.
     */
    public void setDivida(Divida divida) {
        this.divida = divida;
        if (divida != null) {
            // A group without a key gets one here; grupoVencimento stays null until it is set
            // separately. A null dívida clears only the association and leaves the key as it was.
            if (id == null) {
                id = new DividaGrupoVencimentoId();
            }
            id.setEntidade(divida.getEntidade());
            id.setExercicio(divida.getExercicio());
            id.setDivida(divida.getDivida());
        }
    }

    /**
     * One more than the highest group number of the dívida, or 1 when it has none.
     */
    @JsonIgnore
    public Long getProximoNumeroVencimento() {
        if (divida == null) {
            return 1L;
        }
        // Scans the dívida's loaded groups, skipping null keys and null numbers. For example,
        // groups 1, 2 and 4 give 5, and an empty list gives 0 + 1 = 1. This group counts too if it
        // is already in the list.
        return divida.getGruposVencimento().stream()
                .map(DividaGrupoVencimento::getId)
                .filter(Objects::nonNull)
                .map(DividaGrupoVencimentoId::getGrupoVencimento)
                .filter(Objects::nonNull)
                .max(Long::compare)
                .orElse(0L) + 1L;
    }

    /**
     * Points every parcel at this group, so the parcels are saved under its key.
     */
    public void setDividaTributoParcelaId() {
        // Needed because the parcel owns the join columns: a parcel without its back reference
        // would be written with null group columns.
        parcelas.forEach(parcela -> parcela.setDividaGrupoVencimento(this));
    }

    /**
     * Makes the parcels match the given ones by parcel number: due dates of kept parcels are
     * updated, new numbers are added and missing ones removed.
     */
    public void mergeParcelas(List<DividaGrupoVencimentoParcela> parcelasAtualizadas) {
        // First pass: removes each current parcel whose number is not among the updated ones,
        // through the iterator so the list can shrink while it is walked. Null numbers match each
        // other through Objects.equals.
        for (Iterator<DividaGrupoVencimentoParcela> iterator = parcelas.iterator(); iterator.hasNext(); ) {
            DividaGrupoVencimentoParcela parcela = iterator.next();
            if (parcelasAtualizadas.stream().noneMatch(atualizada -> Objects.equals(atualizada.getParcela(), parcela.getParcela()))) {
                iterator.remove();
            }
        }
        // Second pass: an updated number that already exists only gets its payment date copied;
        // otherwise a new parcel with that number is added. For example, current 1, 2, 3 and
        // updated 2, 3, 4 leave 2 and 3 with new dates and add 4. Duplicate numbers in the input
        // hit the same parcel, and the last date wins.
        parcelasAtualizadas.forEach(atualizada -> {
            DividaGrupoVencimentoParcela parcela = parcelas.stream()
                    .filter(existente -> Objects.equals(existente.getParcela(), atualizada.getParcela()))
                    .findFirst()
                    .orElseGet(() -> {
                        DividaGrupoVencimentoParcela nova = new DividaGrupoVencimentoParcela();
                        nova.setParcela(atualizada.getParcela());
                        parcelas.add(nova);
                        return nova;
                    });
            parcela.setDataPagamento(atualizada.getDataPagamento());
        });
        // Gives the newly added parcels their back reference, which they lack until now.
        setDividaTributoParcelaId();
    }
}
