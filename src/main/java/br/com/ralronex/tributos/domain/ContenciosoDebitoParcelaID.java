/*
 * Embeddable key that extends the debt key with parcela. Its column names match
 * ContenciosoDebitoID's, so the seven-column join from ContenciosoDebito finds its parcels.
 * Equality covers all eight fields.
 */
package br.com.ralronex.tributos.domain;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embeddable;

import lombok.Data;

/**
 * id is the contencioso the parcel belongs to.
 */
@Data
@Embeddable
public class ContenciosoDebitoParcelaID implements Serializable {

    @Column(name = "idcontencioso")
    private Long id;

    private Long entidade;

    private Long exercicio;

    private TipoCadastro tipoCadastro;

    private Long cadastroGeral;

    @Column(name = "guiarecolhimento")
    private Long divida;

    private Long subDivida;

    private Long parcela;
}
