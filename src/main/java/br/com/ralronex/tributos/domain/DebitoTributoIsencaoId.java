/*
 * Composite key of an exemption on a debt's tributo: the DebitoTributoId fields plus the isencao
 * number, with divida in guiarecolhimento and tributo in receita.
 */
package br.com.ralronex.tributos.domain;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embeddable;

import lombok.Data;

@Data
@Embeddable
public class DebitoTributoIsencaoId implements Serializable {

    private Long entidade;

    private Long exercicio;

    private Long tipoCadastro;

    private Long cadastroGeral;

    @Column(name = "guiarecolhimento")
    private Long divida;

    private Long subDivida;

    @Column(name = "receita")
    private String tributo;

    private Long isencao;
}
