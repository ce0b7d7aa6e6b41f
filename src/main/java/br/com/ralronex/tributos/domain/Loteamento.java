/*
 * Stores a numbered loteamento under a Setor, with a sequence-generated idkey and the user and
 * date of the last change.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;

import java.io.Serializable;
import java.time.LocalDate;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

/**
 * A loteamento (land subdivision) of a setor, numbered by loteamento within it. SetorQuadra finds
 * it by TRIBSETOR_IDKEY and loteamento, a key other than the id, for which Hibernate needs the
 * entity to be Serializable.
 */
@Entity
@Table(name = "tribloteamento")
@Getter
@Setter
@EqualsAndHashCode(of = "id")
public class Loteamento implements EloEntity<Long>, Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The idkey comes from sequence S_TRIBLOTEAMENTO_ID.
     */
    @Id
    @Column(name = "idkey")
    @EloSequence(sequenceName = "S_TRIBLOTEAMENTO_ID")
    private Long id;

    @ManyToOne
    @JoinColumn(name = "TRIBSETOR_IDKEY")
    private Setor setor;

    /**
     * Together with TRIBSETOR_IDKEY, this number is the non-primary key SetorQuadra uses to reach
     * the row. The pair must therefore stay unique and should not change once the row is
     * referenced.
     */
    private Long loteamento;

    private String usuario;

    private LocalDate dataAlteracao;
}
