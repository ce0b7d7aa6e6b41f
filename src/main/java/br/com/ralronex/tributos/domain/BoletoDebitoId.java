/*
 * Lombok's Data gives this key equals and hashCode over all four fields, so two keys match only
 * when both the boleto and the tributo row match. The plain columns entidade, exercicio and
 * bloqueto are the ones that BoletoDebito's boleto join reads.
 */
package br.com.ralronex.tributos.domain;

import java.io.Serializable;

import javax.persistence.Embeddable;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A debit row of a boleto: the boleto's natural key plus the debit's tributo row.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@Embeddable
public class BoletoDebitoId implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long entidade;

    private Long exercicio;

    private Long bloqueto;

    /**
     * Joined by iddebitoparcelareceita; its equals decides whether two keys for the same boleto
     * count as the same row.
     */
    @ManyToOne
    @JoinColumn(name = "iddebitoparcelareceita")
    private DebitoParcelaTributo debitoParcelaTributo;
}
