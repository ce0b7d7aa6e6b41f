/*
 * Composite key of a devolução debt row: the owning item, joined on both columns of the item's own
 * composite key, plus a sequence within that item. Lombok equality compares both fields.
 */
package br.com.ralronex.tributos.domain.devolucaocredito;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

import javax.persistence.Embeddable;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@Embeddable
@EqualsAndHashCode
public class DevolucaoCreditoDebitoId implements Serializable {

    /**
     * Hidden from JSON so that writing a debt never walks back up to its item.
     */
    @JsonIgnore
    @ManyToOne
    @JoinColumns({
            @JoinColumn(name = "iddevolucaocredito", referencedColumnName = "iddevolucaocredito"),
            @JoinColumn(name = "sequenciaitem", referencedColumnName = "sequenciaItem")})
    private DevolucaoCreditoItem devolucaoCreditoItem;

    private Long sequenciaDebito;
}
