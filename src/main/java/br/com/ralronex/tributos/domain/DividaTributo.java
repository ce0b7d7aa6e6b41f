/*
 * Maps a tributo allowed for a dívida, keyed by the dívida's three key columns plus the tributo
 * code. The divida link reads the key columns and writes nothing, so the key decides the owning
 * dívida. Divida.hasTributo reads the tributo from that key.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.domain.support.EloEntity;

import com.fasterxml.jackson.annotation.JsonIgnore;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

/**
 * A tributo (receita) a dívida may charge.
 */
@Entity
@Table(name = "tribguiarecolhimentoreceita")
@Getter
@Setter
@EqualsAndHashCode(of = "id")
public class DividaTributo implements EloEntity<DividaTributoId> {

    @EmbeddedId
    private DividaTributoId id;

    /**
     * Hidden from JSON, so a dívida's tributo list does not loop back into the dívida.
     */
    @JsonIgnore
    @ManyToOne
    @JoinColumns({
        @JoinColumn(name = "entidade", referencedColumnName = "entidade", insertable = false, updatable = false),
        @JoinColumn(name = "exercicio", referencedColumnName = "exercicio", insertable = false, updatable = false),
        @JoinColumn(name = "guiarecolhimento", referencedColumnName = "guiarecolhimento", insertable = false, updatable = false)
    })
    private Divida divida;

    /**
     * The tributo used when a debt of the dívida is generated without one (ISS Super Simples).
     */
    private Boolean receitaPadrao = Boolean.FALSE;
}
