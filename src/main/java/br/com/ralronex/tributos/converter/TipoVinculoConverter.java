/*
 * Declares a JPA converter, applied automatically to every TipoVinculo attribute, that maps it
 * through EnumCodeConverter with a String code.
 */
package br.com.ralronex.tributos.converter;

import br.com.ralronex.core.converter.EnumCodeConverter;
import br.com.ralronex.tributos.domain.TipoVinculo;

import javax.persistence.Converter;

@Converter(autoApply = true)
public class TipoVinculoConverter extends EnumCodeConverter<TipoVinculo, String> {

    public TipoVinculoConverter() {
        super(TipoVinculo.class);
    }
}
