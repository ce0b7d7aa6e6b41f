/*
 * EnumCodeConverter for TipoBloqueto typed on String; autoApply makes JPA use it on every
 * TipoBloqueto attribute.
 */
package br.com.ralronex.tributos.converter;

import br.com.ralronex.core.converter.EnumCodeConverter;
import br.com.ralronex.tributos.domain.TipoBloqueto;

import javax.persistence.Converter;

@Converter(autoApply = true)
public class TipoBloquetoConverter extends EnumCodeConverter<TipoBloqueto, String> {
    public TipoBloquetoConverter() {
        super(TipoBloqueto.class);
    }
}
