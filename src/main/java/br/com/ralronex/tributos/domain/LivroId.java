/*
 * Composite embedded key of Livro. Its entidade, exercicio and livro are the three columns
 * LivroRegistroId joins on, and LivroId.of builds one from all three.
 */
package br.com.ralronex.tributos.domain;

import java.io.Serializable;

import javax.persistence.Embeddable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Key of a dívida ativa book: its number within the entidade and exercício.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor(staticName = "of")
@Embeddable
public class LivroId implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long entidade;

    private Long exercicio;

    private Long livro;
}
