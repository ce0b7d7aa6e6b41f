/*
 * EnumCodeConverter for TipoDeducaoEnum typed on Long; autoApply is off, so only attributes naming
 * it in @Convert use it.
 */
package br.com.ralronex.tributos.converter;

import br.com.ralronex.core.converter.EnumCodeConverter;
import br.com.ralronex.tributos.domain.TipoDeducaoEnum;

import javax.persistence.Converter;

@Converter(autoApply = false)
public class TipoDeducaoConverter extends EnumCodeConverter<TipoDeducaoEnum, Long> {

    public TipoDeducaoConverter() {
        super(TipoDeducaoEnum.class);
    }
}
