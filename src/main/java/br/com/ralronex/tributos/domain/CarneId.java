/*
 * Embeddable key with value equality over entidade, exercicio and carne. Callers fill entidade and
 * exercicio, while carne stays null on a new carnê. The constructor order is entidade, exercicio,
 * carne.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.annotation.EloSequence;

import java.io.Serializable;

import javax.persistence.Embeddable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Key of a carnê. A new carnê gets its number (carne) from the sequence when first saved.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@Embeddable
public class CarneId implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long entidade;

    private Long exercicio;

    @EloSequence(sequenceName = "S_TRIBCARNE_CARNE")
    private Long carne;
}
