/*
 * EnumCodeConverter for SituacaoItbi typed on String; autoApply makes JPA use it on every
 * SituacaoItbi entity attribute.
 */
package br.com.ralronex.tributos.converter;

import br.com.ralronex.core.converter.EnumCodeConverter;
import br.com.ralronex.tributos.domain.SituacaoItbi;

import javax.persistence.Converter;

@Converter(autoApply = true)
public class SituacaoItbiConverter extends EnumCodeConverter<SituacaoItbi, String> {

    public SituacaoItbiConverter() {
        super(SituacaoItbi.class);
    }
}
