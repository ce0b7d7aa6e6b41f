/*
 * Composite key with value equality over entidade, exercicio and requerimento, from @Data. The
 * same requerimento number in two different exercícios gives two different keys.
 */
package br.com.ralronex.tributos.domain.requerimento;

import java.io.Serializable;

import javax.persistence.Embeddable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Key of a requerimento: its number within the entidade and exercício.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@Embeddable
public class RequerimentoId implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long entidade;

    private Long exercicio;

    private Long requerimento;
}
