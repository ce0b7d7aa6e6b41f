/*
 * Embeddable key of a contencioso debt. divida is stored in the guiarecolhimento column and the
 * other fields keep their default column names, which the parcel join in ContenciosoDebito refers
 * to. Equality covers all seven fields.
 */
package br.com.ralronex.tributos.domain;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embeddable;

import lombok.Data;

@Data
@Embeddable
public class ContenciosoDebitoID implements Serializable {

    private Long idContencioso;

    private Long entidade;

    private Long exercicio;

    private TipoCadastro tipoCadastro;

    private Long cadastroGeral;

    @Column(name = "guiarecolhimento")
    private Long divida;

    private Long subDivida;
}
