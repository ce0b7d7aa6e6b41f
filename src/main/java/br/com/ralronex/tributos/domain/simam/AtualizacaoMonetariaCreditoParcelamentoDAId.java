/*
 * Three plain Long columns with value equality from @Data, so the key can be built without loading
 * any entity.
 */
package br.com.ralronex.tributos.domain.simam;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embeddable;

import lombok.Data;

/**
 * Key of an AtualizacaoMonetariaCreditoParcelamentoDA, all by id.
 */
@Data
@Embeddable
public class AtualizacaoMonetariaCreditoParcelamentoDAId implements Serializable {

    /**
     * Holds the numeric id of the DA header, not an AtualizacaoMonetariaCreditoDA reference,
     * despite the name.
     */
    @Column(name = "idTceAtualizaMoneCredDA")
    private Long atualizacaoMonetariaCreditoDA;

    @Column(name = "idparcelamento")
    private Long idParcelamento;

    @Column(name = "iddebitoparcelareceita")
    private Long idDebitoParcelaReceita;
}
