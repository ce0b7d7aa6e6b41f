/*
 * EnumCodeConverter for BaseMultaCorrecao typed on String; autoApply makes JPA use it on every
 * BaseMultaCorrecao entity attribute without @Convert.
 */
package br.com.ralronex.tributos.converter;

import br.com.ralronex.core.converter.EnumCodeConverter;
import br.com.ralronex.tributos.domain.BaseMultaCorrecao;

import javax.persistence.Converter;

@Converter(autoApply = true)
public class BaseMultaCorrecaoConverter extends EnumCodeConverter<BaseMultaCorrecao, String> {

    public BaseMultaCorrecaoConverter() {
        super(BaseMultaCorrecao.class);
    }
}
