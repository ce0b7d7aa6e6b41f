/*
 * EnumCodeConverter for TipoCalculo typed on String; autoApply makes JPA use it on every
 * TipoCalculo entity attribute.
 */
package br.com.ralronex.tributos.converter;

import br.com.ralronex.core.converter.EnumCodeConverter;
import br.com.ralronex.tributos.calculo.domain.TipoCalculo;

import javax.persistence.Converter;

@Converter(autoApply = true)
public class TipoCalculoConverter extends EnumCodeConverter<TipoCalculo, String> {
    public TipoCalculoConverter() {
        super(TipoCalculo.class);
    }
}
