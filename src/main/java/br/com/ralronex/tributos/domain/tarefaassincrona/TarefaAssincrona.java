/*
 * Maps a background task with its type and its owned parameter list. Equality uses the id alone,
 * and toString prints only id and tipo, so neither touches the parameters.
 */
package br.com.ralronex.tributos.domain.tarefaassincrona;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * A background task of a given type, with the parameters it runs with. Each run (first or retry)
 * is a TarefaAssincronaExecucao.
 */
@Entity
@Table(name = "TRIBTAREFAASSINCRONA")
@Getter
@Setter
@EqualsAndHashCode(of = "id")
@ToString(of = {"id", "tipo"})
public class TarefaAssincrona implements EloEntity<Long>, Serializable {

    private static final long serialVersionUID = 1L;

    // Filled from sequence S_TRIBTAREFAASSINCRONA_ID; until then equality treats all new tasks
    // alike, because null ids compare equal.
    @Id
    @EloSequence(sequenceName = "S_TRIBTAREFAASSINCRONA_ID", applyOnMerge = true)
    private Long id;

    private TipoTarefaAssincrona tipo;

    // TarefaAssincronaParametro.tarefaAssincrona owns the link, so each added parameter needs its
    // back-reference set or its foreign key stays empty. CascadeType.ALL saves and deletes
    // parameters with the task, and orphanRemoval deletes a parameter once it is removed from this
    // list.
    @OneToMany(mappedBy = "tarefaAssincrona", cascade = CascadeType.ALL, orphanRemoval = true)
    private List<TarefaAssincronaParametro> parametros = new ArrayList<>();
}
