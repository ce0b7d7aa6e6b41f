/*
 * Composite key of a devolução item: the parent DevolucaoCredito, hidden from JSON, and the item's
 * sequence within it; DevolucaoCreditoDebitoId joins on these same two columns.
 */
package br.com.ralronex.tributos.domain.devolucaocredito;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

import javax.persistence.Embeddable;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@Embeddable
@EqualsAndHashCode
public class DevolucaoCreditoItemId implements Serializable {

    @JsonIgnore
    @ManyToOne
    @JoinColumn(name = "iddevolucaocredito")
    private DevolucaoCredito devolucaoCredito;

    private Long sequenciaItem;
}
