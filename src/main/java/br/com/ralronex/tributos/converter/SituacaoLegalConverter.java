/*
 * EnumCodeConverter for SituacaoLegal typed on Integer; autoApply makes JPA use it on every
 * SituacaoLegal entity attribute.
 */
package br.com.ralronex.tributos.converter;

import br.com.ralronex.core.converter.EnumCodeConverter;
import br.com.ralronex.tributos.dto.SituacaoLegal;

import javax.persistence.Converter;

@Converter(autoApply = true)
public class SituacaoLegalConverter extends EnumCodeConverter<SituacaoLegal, Integer> {

    public SituacaoLegalConverter() {
        super(SituacaoLegal.class);
    }
}
