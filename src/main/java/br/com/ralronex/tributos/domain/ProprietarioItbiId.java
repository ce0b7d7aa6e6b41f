/*
 * Embedded composite key: @Data generates equals and hashCode over all three fields, which tell
 * key values apart, and embedded ids must be Serializable.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.tributos.converter.TipoProprietarioItbiConverter;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Convert;
import javax.persistence.Embeddable;
import javax.persistence.ManyToOne;

import lombok.Data;

/**
 * Key of ProprietarioItbi: the ITBI, the pessoa and the role the pessoa has in the transfer.
 */
@Data
@Embeddable
public class ProprietarioItbiId implements Serializable {

    @Column(name = "idimobiliarioitbi")
    private Long imobiliarioItbi;

    /**
     * Compared through Pessoa.equals, which uses only the pessoa id.
     */
    @ManyToOne
    private Pessoa pessoa;

    /**
     * Stored through TipoProprietarioItbiConverter rather than by enum name or ordinal.
     */
    @Convert(converter = TipoProprietarioItbiConverter.class)
    private TipoProprietarioItbi tipoProprietarioItbi;
}
