/*
 * EnumCodeConverter for SituacaoContenciosoDebito typed on String; autoApply makes JPA use it on
 * every SituacaoContenciosoDebito entity attribute without @Convert.
 */
package br.com.ralronex.tributos.converter;

import br.com.ralronex.core.converter.EnumCodeConverter;
import br.com.ralronex.tributos.domain.SituacaoContenciosoDebito;

import javax.persistence.Converter;

@Converter(autoApply = true)
public class SituacaoContenciosoDebitoConverter extends EnumCodeConverter<SituacaoContenciosoDebito, String> {

    public SituacaoContenciosoDebitoConverter() {
        super(SituacaoContenciosoDebito.class);
    }
}
