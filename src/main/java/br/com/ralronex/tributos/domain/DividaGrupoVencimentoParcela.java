/*
 * Maps the due date of one parcel in a due-date group, keyed by an id from
 * S_TRIBGUIAGRUPOVENCIMENTOPARCE. Its four join columns to the group are writable, so the group's
 * key reaches this row only through dividaGrupoVencimento.
 * DividaGrupoVencimento.setDividaTributoParcelaId sets that link.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.time.LocalDate;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

/**
 * Due date of one parcel in a DividaGrupoVencimento.
 */
@Entity
@Table(name = "tribguiagrupovencimentoparcela")
@Getter
@Setter
@EqualsAndHashCode(of = "id")
public class DividaGrupoVencimentoParcela implements EloEntity<Long> {

    @Id
    @Column(name = "idkey")
    @EloSequence(sequenceName = "S_TRIBGUIAGRUPOVENCIMENTOPARCE")
    private Long id;

    /**
     * Hidden from JSON, so parcels serialize without looping back into their group.
     */
    @JsonIgnore
    @ManyToOne
    @JoinColumns({
        @JoinColumn(name = "entidade", referencedColumnName = "entidade"),
        @JoinColumn(name = "exercicio", referencedColumnName = "exercicio"),
        @JoinColumn(name = "guiarecolhimento", referencedColumnName = "guiarecolhimento"),
        @JoinColumn(name = "grupovencimento", referencedColumnName = "grupoVencimento")
    })
    private DividaGrupoVencimento dividaGrupoVencimento;

    /**
     * Parcel number; DividaGrupoVencimento.mergeParcelas matches parcels on it.
     */
    private Long parcela;

    private LocalDate dataPagamento;
}
