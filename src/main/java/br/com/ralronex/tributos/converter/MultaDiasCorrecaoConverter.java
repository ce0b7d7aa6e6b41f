/*
 * EnumCodeConverter for MultaDiasCorrecao typed on String; autoApply makes JPA use it on every
 * MultaDiasCorrecao entity attribute without @Convert.
 */
package br.com.ralronex.tributos.converter;

import br.com.ralronex.core.converter.EnumCodeConverter;
import br.com.ralronex.tributos.domain.MultaDiasCorrecao;

import javax.persistence.Converter;

@Converter(autoApply = true)
public class MultaDiasCorrecaoConverter extends EnumCodeConverter<MultaDiasCorrecao, String> {

    public MultaDiasCorrecaoConverter() {
        super(MultaDiasCorrecao.class);
    }
}
