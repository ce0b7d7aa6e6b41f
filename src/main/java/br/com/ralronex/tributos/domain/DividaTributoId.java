/*
 * Composite key of DividaTributo: entidade, exercicio, the dívida code in guiarecolhimento and the
 * tributo code in receita.
 */
package br.com.ralronex.tributos.domain;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embeddable;

import lombok.Data;

@Data
@Embeddable
public class DividaTributoId implements Serializable {

    private Long entidade;

    private Long exercicio;

    @Column(name = "guiarecolhimento")
    private Long divida;

    @Column(name = "receita")
    private String tributo;
}
