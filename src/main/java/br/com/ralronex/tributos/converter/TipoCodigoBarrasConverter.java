/*
 * EnumCodeConverter for TipoCodigoBarras typed on String; autoApply makes JPA use it on every
 * TipoCodigoBarras entity attribute.
 */
package br.com.ralronex.tributos.converter;

import br.com.ralronex.core.converter.EnumCodeConverter;
import br.com.ralronex.tributos.domain.TipoCodigoBarras;

import javax.persistence.Converter;

@Converter(autoApply = true)
public class TipoCodigoBarrasConverter extends EnumCodeConverter<TipoCodigoBarras, String> {
    public TipoCodigoBarrasConverter() {
        super(TipoCodigoBarras.class);
    }
}
