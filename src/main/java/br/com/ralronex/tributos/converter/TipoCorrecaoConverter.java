/*
 * EnumCodeConverter for TipoCorrecao typed on String; autoApply makes JPA use it on every
 * TipoCorrecao entity attribute.
 */
package br.com.ralronex.tributos.converter;

import br.com.ralronex.core.converter.EnumCodeConverter;
import br.com.ralronex.tributos.domain.acrescimo.TipoCorrecao;

import javax.persistence.Converter;

@Converter(autoApply = true)
public class TipoCorrecaoConverter extends EnumCodeConverter<TipoCorrecao, String> {

    public TipoCorrecaoConverter() {
        super(TipoCorrecao.class);
    }
}
