/*
 * Records a tributo parcel inscribed in dívida ativa. Its key is derived from two associations by
 * @MapsId, while debitoDestino and valor are ordinary columns. Setting inscricaoCredito and
 * debitoOrigem is what produces the key: an inscription with id 10 and an origin parcel with id 55
 * yield the key (10, 55).
 */
package br.com.ralronex.tributos.domain.simam;

import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.metamodel.annotation.MetaModelIgnore;
import br.com.ralronex.tributos.domain.DebitoParcelaTributo;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.math.BigDecimal;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.MapsId;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;

/**
 * Tributo parcel inscribed in dívida ativa: the original parcel, the dívida ativa parcel it became and
 * the inscribed (corrected) value.
 */
@Entity
@Table(name = "tcedebitoinsccreditoda")
@Getter
@Setter
public class DebitoInscricaoDividaAtiva implements EloEntity<DebitoInscricaoDividaAtivaId> {

    @EmbeddedId
    private DebitoInscricaoDividaAtivaId id;

    @JsonIgnore
    @MetaModelIgnore
    @MapsId("inscricaoCredito")
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "idtceinsccreditoda")
    private InscricaoCreditoDividaAtiva inscricaoCredito;

    @MapsId("debitoOrigem")
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "iddebitoparcelareceitaorigem")
    private DebitoParcelaTributo debitoOrigem;

    /**
     * Not part of the key, so each inscription and origin-parcel pair holds a single destination,
     * which can change without changing the row's identity.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "iddebitoparcelareceitadestino")
    private DebitoParcelaTributo debitoDestino;

    private BigDecimal valor;
}
