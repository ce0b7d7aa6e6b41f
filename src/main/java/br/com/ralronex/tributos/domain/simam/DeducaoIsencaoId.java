/*
 * Embeddable composite key that pairs a DeducaoCredito, joined on idtcededucaocredito, with a
 * plain iddebitoreceita number. JPA requires key classes to be Serializable.
 */
package br.com.ralronex.tributos.domain.simam;

import br.com.ralronex.core.metamodel.annotation.MetaModelIgnore;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embeddable;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

import lombok.Data;

@Data
@Embeddable
public class DeducaoIsencaoId implements Serializable {

    @JsonIgnore
    @MetaModelIgnore
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(
        name = "idtcededucaocredito",
        referencedColumnName = "idtcededucaocredito"
    )
    private DeducaoCredito deducaoCredito;

    @Column(name = "iddebitoreceita")
    private Long idDebitoReceita;

}
