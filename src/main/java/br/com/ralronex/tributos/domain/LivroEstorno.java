/*
 * Records one reversal of book entries, with a sequence-generated id, the reversal date and the
 * user, and owns the list of entries reversed by it.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;

import java.io.Serializable;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * A reversal of dívida ativa book entries, done by a user on a date.
 */
@Entity
@Table(name = "TRIBLIVROESTORNO")
@Getter
@Setter
@EqualsAndHashCode(of = "id")
@ToString(of = {"id", "dataEstorno", "usuario"})
public class LivroEstorno implements EloEntity<Long>, Serializable {

    private static final long serialVersionUID = 1L;

    // The id comes from sequence S_TRIBLIVROESTORNO_ID.
    @Id
    @EloSequence(sequenceName = "S_TRIBLIVROESTORNO_ID", applyOnMerge = true)
    private Long id;

    private LocalDate dataEstorno;

    private String usuario;

    // Unidirectional one-to-many: the idlivroestorno column sits in the child table and is written
    // from this side, and cascade ALL saves the reversed entries together with the reversal.
    @OneToMany(cascade = CascadeType.ALL)
    @JoinColumn(name = "idlivroestorno")
    private List<LivroEstornoParcelaTributo> livroEstornoParcelaTributos = new ArrayList<>();
}
