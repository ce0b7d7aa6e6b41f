/*
 * Composite key of DividaUsuario. The static of(entidade, exercicio, divida, usuario) factory
 * takes its arguments in field order, and the no-argument constructor is there for JPA.
 */
package br.com.ralronex.tributos.domain;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embeddable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Embeddable
@NoArgsConstructor
@AllArgsConstructor(staticName = "of")
public class DividaUsuarioId implements Serializable {

    private Long entidade;

    private Long exercicio;

    @Column(name = "guiarecolhimento")
    private Long divida;

    private String usuario;
}
