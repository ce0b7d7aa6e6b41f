/*
 * JPA entity of table tribgrupocampo, with ids from S_TRIBGRUPOCAMPO_ID, tying a list of Campo
 * rows to one FuncionalidadeCampo.
 */
package br.com.ralronex.tributos.domain.camposdinamicos;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

/**
 * A group of dynamic fields shown on the screen of its funcionalidade.
 */
@Entity
@Table(name = "tribgrupocampo")
@Getter
@Setter
@EqualsAndHashCode(of = "id")
public class GrupoCampo implements EloEntity<Long> {

    @Id
    @Column(name = "idkey")
    @EloSequence(sequenceName = "S_TRIBGRUPOCAMPO_ID")
    private Long id;

    private FuncionalidadeCampo funcionalidade;

    /**
     * Inverse side: only the TRIBGRUPOCAMPO_IDKEY column of Campo is written, so a new field needs
     * setGrupoCampo called. All operations cascade, and a field removed from this list is deleted.
     */
    @OneToMany(mappedBy = "grupoCampo", cascade = CascadeType.ALL, orphanRemoval = true)
    private List<Campo> campos = new ArrayList<>();
}
