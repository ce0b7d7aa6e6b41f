/*
 * Maps one named parameter of a task as text plus a TipoParametro. This entity is the owning side
 * of the task's parametros list. Equality uses the id only, and toString leaves out the task so it
 * neither loads it nor recurses back into it.
 */
package br.com.ralronex.tributos.domain.tarefaassincrona;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * A parameter of a task: a key and its value as text, with the value's type.
 */
@Entity
@Table(name = "TRIBTAREFAASSINCRONAPARAMETRO")
@Getter
@Setter
@EqualsAndHashCode(of = "id")
@ToString(of = {"id", "chave", "tipo", "valor"})
public class TarefaAssincronaParametro implements EloEntity<Long>, Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @EloSequence(sequenceName = "S_TRIBTAREFAASSINCRONAPARAMETRO_ID", applyOnMerge = true)
    private Long id;

    // Lazy, hidden from JSON, and the owning join for TarefaAssincrona.parametros; it must point
    // at the task for the row to be linked.
    @JsonIgnore
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "idtarefaassincrona")
    private TarefaAssincrona tarefaAssincrona;

    // Parameter name.
    private String chave;

    private TipoParametro tipo;

    // Value kept as text; tipo records what it is to be read as.
    private String valor;
}
