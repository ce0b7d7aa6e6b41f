/*
 * Declares a JPA converter, applied automatically to every TipoJuros attribute, that maps it
 * through EnumCodeConverter with a String code.
 */
package br.com.ralronex.tributos.converter;

import br.com.ralronex.core.converter.EnumCodeConverter;
import br.com.ralronex.tributos.domain.acrescimo.TipoJuros;

import javax.persistence.Converter;

@Converter(autoApply = true)
public class TipoJurosConverter extends EnumCodeConverter<TipoJuros, String> {

    public TipoJurosConverter() {
        super(TipoJuros.class);
    }
}
