/*
 * Mixes lazy entity references with a plain column. Callers need the DA header and credit item as
 * entities but only the numeric id of the parcel.
 */
package br.com.ralronex.tributos.domain.simam;

import br.com.ralronex.core.metamodel.annotation.MetaModelIgnore;
import br.com.ralronex.tributos.domain.CreditoContribuinteItem;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embeddable;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

import lombok.Data;

/**
 * Key of an AtualizacaoMonetariaCreditoCreditoDA. As in the reversal key, the credit item is an entity
 * despite its id-style name and the parcel a plain id.
 */
@Data
@Embeddable
public class AtualizacaoMonetariaCreditoCreditoDAId implements Serializable {

    @ManyToOne(fetch = FetchType.LAZY)
    @JsonIgnore
    @MetaModelIgnore
    @JoinColumn(name = "idTceAtualizaMoneCredDA", referencedColumnName = "idTceAtualizaMoneCredDA", nullable = false)
    private AtualizacaoMonetariaCreditoDA atualizacaoMonetariaCreditoDA;

    /**
     * This is the only part of the key without nullable = false in its mapping.
     */
    @Column(name = "iddebitoparcelareceita")
    private Long idDebitoParcelaReceita;

    @ManyToOne(fetch = FetchType.LAZY)
    @JsonIgnore
    @MetaModelIgnore
    @JoinColumn(name = "idcreditocontribuinteitem", referencedColumnName = "idcreditocontribuinteitem", nullable = false)
    private CreditoContribuinteItem idCreditoContribuinteItem;
}
