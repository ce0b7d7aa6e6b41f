/*
 * Composite key tying a divida, stored in column guiarecolhimento, to a correction setting
 * identified by entidade, exercicio and sequencia.
 */
package br.com.ralronex.tributos.domain;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embeddable;

import lombok.Data;

@Data
@Embeddable
public class EntidadeCorrecaoDividaId implements Serializable {

    private Long entidade;

    private Long exercicio;

    private Long sequencia;

    @Column(name = "guiarecolhimento")
    private Long divida;
}
