/*
 * Declares a JPA converter, applied automatically to every TipoNaturezaCredito attribute, that
 * maps the enum through EnumCodeConverter with a Long code.
 */
package br.com.ralronex.tributos.converter;

import br.com.ralronex.core.converter.EnumCodeConverter;
import br.com.ralronex.tributos.dto.TipoNaturezaCredito;

import javax.persistence.Converter;

@Converter(autoApply = true)
public class TipoNaturezaCreditoConverter extends EnumCodeConverter<TipoNaturezaCredito, Long> {

    public TipoNaturezaCreditoConverter() {
        super(TipoNaturezaCredito.class);
    }
}
