/*
 * EnumCodeConverter for BaseJurosCorrecao typed on String; autoApply makes JPA use it on every
 * BaseJurosCorrecao entity attribute without @Convert.
 */
package br.com.ralronex.tributos.converter;

import br.com.ralronex.core.converter.EnumCodeConverter;
import br.com.ralronex.tributos.domain.BaseJurosCorrecao;

import javax.persistence.Converter;

@Converter(autoApply = true)
public class BaseJurosCorrecaoConverter extends EnumCodeConverter<BaseJurosCorrecao, String> {

    public BaseJurosCorrecaoConverter() {
        super(BaseJurosCorrecao.class);
    }
}
