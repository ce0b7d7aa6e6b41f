/*
 * Records a pessoa's part in one ImobiliarioItbi with a share percentual, a principal flag that
 * starts false, and the id of the Vinculo to grant. The key, ProprietarioItbiId, combines the
 * ITBI, the pessoa and the role, and @MapsId makes the imobiliarioItbi relation fill the key's
 * ITBI id.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.domain.support.EloEntity;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.math.BigDecimal;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.MapsId;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

/**
 * A pessoa taking part in an ITBI as current owner, seller or buyer.
 */
@Entity
@Table(name = "tribproprietarioitbi")
@Getter
@Setter
@EqualsAndHashCode(of = "id")
public class ProprietarioItbi implements EloEntity<ProprietarioItbiId> {

    /**
     * The role is part of the key, so one pessoa can appear twice in the same ITBI, as ATUAL and
     * as VENDEDOR, but never twice in one role.
     */
    @EmbeddedId
    private ProprietarioItbiId id;

    /**
     * Fills the key's imobiliarioItbi.
     */
    @JsonIgnore
    @MapsId("imobiliarioItbi")
    @ManyToOne
    @JoinColumn(name = "idimobiliarioitbi")
    private ImobiliarioItbi imobiliarioItbi;

    private BigDecimal percentual;

    private Boolean principal = Boolean.FALSE;

    /**
     * Id of the Vinculo the pessoa gets when it becomes an owner of the cadastro.
     */
    private Long vinculo;
}
