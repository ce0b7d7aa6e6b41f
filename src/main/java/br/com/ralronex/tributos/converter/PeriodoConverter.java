/*
 * EnumCodeConverter for Periodo typed on String; autoApply makes JPA use it on every Periodo
 * entity attribute.
 */
package br.com.ralronex.tributos.converter;

import br.com.ralronex.core.converter.EnumCodeConverter;
import br.com.ralronex.tributos.domain.Periodo;

import javax.persistence.Converter;

@Converter(autoApply = true)
public class PeriodoConverter extends EnumCodeConverter<Periodo, String> {

    public PeriodoConverter() {
        super(Periodo.class);
    }
}
