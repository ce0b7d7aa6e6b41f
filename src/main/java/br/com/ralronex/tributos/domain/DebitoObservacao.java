/*
 * Maps a free-text note on a debt, with the user and the inclusion date. Its composite key repeats
 * the debt's six key columns plus a sequencia. The debt link reuses those columns read-only, so a
 * note is attached to a debt by filling in its id, not by setting debito.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.domain.support.EloEntity;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.time.LocalDate;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.Getter;
import lombok.EqualsAndHashCode;
import lombok.Setter;

@Entity
@Table(name = "TRIBDEBITOOBSERVACAO")
@Getter
@Setter
@EqualsAndHashCode(of = "id")
public class DebitoObservacao implements EloEntity<DebitoObservacaoId>, Serializable {

    @EmbeddedId
    private DebitoObservacaoId id;

    private String observacao;

    private String usuario;

    private LocalDate dataInclusao;

    /**
     * Read-only: the six join columns are the key's own columns, with divida mapped to
     * guiarecolhimento, so the debt loaded is the one the id names. Lazy and kept out of JSON.
     */
    @JsonIgnore
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumns({
            @JoinColumn(name = "entidade", referencedColumnName = "entidade", insertable = false, updatable = false),
            @JoinColumn(name = "exercicio", referencedColumnName = "exercicio", insertable = false, updatable = false),
            @JoinColumn(name = "tipocadastro", referencedColumnName = "tipoCadastro", insertable = false, updatable = false),
            @JoinColumn(name = "cadastroGeral", referencedColumnName = "cadastroGeral", insertable = false, updatable = false),
            @JoinColumn(name = "guiarecolhimento", referencedColumnName = "guiarecolhimento", insertable = false, updatable = false),
            @JoinColumn(name = "subdivida", referencedColumnName = "subdivida", insertable = false, updatable = false)})
    private Debito debito;
}
