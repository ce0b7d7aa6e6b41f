/*
 * Declares a JPA converter, applied automatically to every TipoProprietarioItbi attribute, that
 * maps the enum through EnumCodeConverter with a String code.
 */
package br.com.ralronex.tributos.converter;

import br.com.ralronex.core.converter.EnumCodeConverter;
import br.com.ralronex.tributos.domain.TipoProprietarioItbi;

import javax.persistence.Converter;

@Converter(autoApply = true)
public class TipoProprietarioItbiConverter extends EnumCodeConverter<TipoProprietarioItbi, String> {

    public TipoProprietarioItbiConverter() {
        super(TipoProprietarioItbi.class);
    }
}
