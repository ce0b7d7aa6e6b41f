/*
 * EnumCodeConverter for OrigemEmissao typed on String; autoApply makes JPA use it on every
 * OrigemEmissao entity attribute.
 */
package br.com.ralronex.tributos.converter;

import br.com.ralronex.core.converter.EnumCodeConverter;
import br.com.ralronex.tributos.domain.OrigemEmissao;

import javax.persistence.Converter;

@Converter(autoApply = true)
public class OrigemEmissaoConverter extends EnumCodeConverter<OrigemEmissao, String> {

    public OrigemEmissaoConverter() {
        super(OrigemEmissao.class);
    }
}
