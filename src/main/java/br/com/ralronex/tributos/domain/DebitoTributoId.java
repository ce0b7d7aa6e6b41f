/*
 * Composite key of a debt's tributo: the debt's natural key plus the tributo code, stored in
 * column receita. The of factory builds it from a DebitoParcelaTributo and drops the parcela, so
 * every parcel of the same tributo and debt yields an equal key.
 */
package br.com.ralronex.tributos.domain;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embeddable;

import lombok.Data;

@Data
@Embeddable
public class DebitoTributoId implements Serializable {

    private Long entidade;

    private Long exercicio;

    private Long tipoCadastro;

    private Long cadastroGeral;

    @Column(name = "guiarecolhimento")
    private Long divida;

    private Long subDivida;

    @Column(name = "receita")
    private String tributo;

    /**
     * Reads the plain key fields of the parcel tributo, not its debitoParcela association.
     */
    public static DebitoTributoId of(DebitoParcelaTributo debitoParcelaTributo) {
        DebitoTributoId id = new DebitoTributoId();
        id.setEntidade(debitoParcelaTributo.getEntidade());
        id.setExercicio(debitoParcelaTributo.getExercicio());
        id.setTipoCadastro(debitoParcelaTributo.getTipoCadastro());
        id.setCadastroGeral(debitoParcelaTributo.getCadastroGeral());
        id.setDivida(debitoParcelaTributo.getDivida());
        id.setSubDivida(debitoParcelaTributo.getSubDivida());
        id.setTributo(debitoParcelaTributo.getTributo());
        return id;
    }
}
