/*
 * An EnumCodeConverter for BaseCorrecaoMonetaria typed on String; with autoApply, every
 * BaseCorrecaoMonetaria attribute in any entity uses it without @Convert.
 */
package br.com.ralronex.tributos.converter;

import br.com.ralronex.core.converter.EnumCodeConverter;
import br.com.ralronex.tributos.domain.BaseCorrecaoMonetaria;

import javax.persistence.Converter;

@Converter(autoApply = true)
public class BaseCorrecaoMonetariaConverter extends EnumCodeConverter<BaseCorrecaoMonetaria, String> {

    public BaseCorrecaoMonetariaConverter() {
        super(BaseCorrecaoMonetaria.class);
    }
}
