/*
 * EnumCodeConverter for SituacaoCalculo typed on String; autoApply makes JPA use it on every
 * SituacaoCalculo entity attribute.
 */
package br.com.ralronex.tributos.converter;

import br.com.ralronex.core.converter.EnumCodeConverter;
import br.com.ralronex.tributos.calculo.domain.SituacaoCalculo;

import javax.persistence.Converter;

@Converter(autoApply = true)
public class SituacaoCalculoConverter extends EnumCodeConverter<SituacaoCalculo, String> {
    public SituacaoCalculoConverter() {
        super(SituacaoCalculo.class);
    }
}
