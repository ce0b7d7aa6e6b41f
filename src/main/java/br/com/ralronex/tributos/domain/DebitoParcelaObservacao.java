/*
 * Maps a free-text note on one parcel of a debt. The key holds the debt's natural key, the parcela
 * and a sequencia. The parcel link reads those same columns without writing them, so the note is
 * attached to its parcel only through its id.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.domain.support.EloEntity;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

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

@Entity
@Table(name = "TRIBDEBITOPARCELAOBSERVACAO")
@Getter
@Setter
@EqualsAndHashCode(of = "id")
public class DebitoParcelaObservacao implements EloEntity<DebitoParcelaObservacaoId>, Serializable {

    @EmbeddedId
    private DebitoParcelaObservacaoId id;

    private String observacao;

    /**
     * Seven read-only join columns that match the key fields one to one, with divida read from
     * guiarecolhimento. Loaded lazily and left out of JSON, so serializing a note does not load
     * the parcel.
     */
    @JsonIgnore
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumns({
            @JoinColumn(name = "entidade", referencedColumnName = "entidade", insertable = false, updatable = false),
            @JoinColumn(name = "exercicio", referencedColumnName = "exercicio", insertable = false, updatable = false),
            @JoinColumn(name = "tipocadastro", referencedColumnName = "tipoCadastro", insertable = false, updatable = false),
            @JoinColumn(name = "cadastroGeral", referencedColumnName = "cadastroGeral", insertable = false, updatable = false),
            @JoinColumn(name = "guiarecolhimento", referencedColumnName = "guiarecolhimento", insertable = false, updatable = false),
            @JoinColumn(name = "subdivida", referencedColumnName = "subdivida", insertable = false, updatable = false),
            @JoinColumn(name = "parcela", referencedColumnName = "parcela", insertable = false, updatable = false)})
    private DebitoParcela debitoParcela;
}
