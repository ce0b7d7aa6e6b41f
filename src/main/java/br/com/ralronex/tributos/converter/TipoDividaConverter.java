/*
 * EnumCodeConverter for TipoDivida typed on String; autoApply makes JPA use it on every TipoDivida
 * attribute.
 */
package br.com.ralronex.tributos.converter;

import br.com.ralronex.core.converter.EnumCodeConverter;
import br.com.ralronex.tributos.domain.TipoDivida;

import javax.persistence.Converter;

@Converter(autoApply = true)
public class TipoDividaConverter extends EnumCodeConverter<TipoDivida, String> {

    public TipoDividaConverter() {
        super(TipoDivida.class);
    }
}
