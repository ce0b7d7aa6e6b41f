/*
 * Holds three plain Long columns, so a key can be built from ids alone with no entity loading.
 */
package br.com.ralronex.tributos.domain.simam;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embeddable;

import lombok.Data;

/**
 * Key of an AtualizacaoCreditoParcelamento: the update header and the parcelamento parcel, all by id.
 */
@Data
@Embeddable
public class AtualizacaoCreditoParcelamentoId implements Serializable {

    /**
     * Despite its name this holds the header's numeric id in idtceatualizamonecred, not an
     * AtualizacaoMonetariaCredito reference.
     */
    @Column(name = "idtceatualizamonecred")
    private Long atualizacaoMonetariaCredito;

    @Column(name = "idparcelamento")
    private Long idParcelamento;

    @Column(name = "iddebitoparcelareceita")
    private Long idDebitoParcelaReceita;
}
