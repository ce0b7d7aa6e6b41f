/*
 * Two plain Long columns with value equality from @Data. The field names inscricaoCredito and
 * debitoOrigem must match the @MapsId values in DebitoInscricaoDividaAtiva.
 */
package br.com.ralronex.tributos.domain.simam;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embeddable;

import lombok.Data;

/**
 * Filled from DebitoInscricaoDividaAtiva.inscricaoCredito and debitoOrigem (@MapsId) when the row is
 * persisted, so callers may leave it empty.
 */
@Data
@Embeddable
public class DebitoInscricaoDividaAtivaId implements Serializable {

    @Column(name = "idtceinsccreditoda")
    private Long inscricaoCredito;

    @Column(name = "iddebitoparcelareceitaorigem")
    private Long debitoOrigem;
}
