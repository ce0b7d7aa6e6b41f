/*
 * Declares a JPA converter, applied automatically to every TipoEventoSituacaoParcelaEnum
 * attribute, that maps the enum through EnumCodeConverter with a Long code rather than a String.
 */
package br.com.ralronex.tributos.converter;

import br.com.ralronex.core.converter.EnumCodeConverter;
import br.com.ralronex.tributos.domain.TipoEventoSituacaoParcelaEnum;

import javax.persistence.Converter;

@Converter(autoApply = true)
public class TipoEventoSituacaoParcelaEnumConverter extends EnumCodeConverter<TipoEventoSituacaoParcelaEnum, Long> {

    public TipoEventoSituacaoParcelaEnumConverter() {
        super(TipoEventoSituacaoParcelaEnum.class);
    }
}
