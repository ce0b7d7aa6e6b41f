/*
 * Composite key of a correction index: the correction setting's entidade, exercicio and sequencia
 * plus the indice code, so one setting holds at most one index of each kind.
 */
package br.com.ralronex.tributos.domain;

import java.io.Serializable;

import javax.persistence.Embeddable;

import lombok.Data;

/**
 * indice holds the EntidadeCorrecaoIndiceEnum code, which is also the discriminator of the
 * EntidadeCorrecaoIndice subclasses.
 */
@Data
@Embeddable
public class EntidadeCorrecaoIndiceId implements Serializable {

    private Long entidade;

    private Long exercicio;

    private Long sequencia;

    private String indice;
}
