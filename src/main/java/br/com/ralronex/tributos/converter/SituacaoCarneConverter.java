/*
 * EnumCodeConverter for SituacaoCarne typed on String; autoApply makes JPA use it on every
 * SituacaoCarne entity attribute.
 */
package br.com.ralronex.tributos.converter;

import br.com.ralronex.core.converter.EnumCodeConverter;
import br.com.ralronex.tributos.enums.SituacaoCarne;

import javax.persistence.Converter;

@Converter(autoApply = true)
public class SituacaoCarneConverter extends EnumCodeConverter<SituacaoCarne, String> {
    public SituacaoCarneConverter() {
        super(SituacaoCarne.class);
    }
}
