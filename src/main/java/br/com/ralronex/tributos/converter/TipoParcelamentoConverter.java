/*
 * Declares a JPA converter, applied automatically to every TipoParcelamento attribute, that maps
 * the enum through EnumCodeConverter with a String code.
 */
package br.com.ralronex.tributos.converter;

import br.com.ralronex.core.converter.EnumCodeConverter;
import br.com.ralronex.tributos.domain.parcelamento.TipoParcelamento;

import javax.persistence.Converter;

@Converter(autoApply = true)
public class TipoParcelamentoConverter extends EnumCodeConverter<TipoParcelamento, String> {

    public TipoParcelamentoConverter() {
        super(TipoParcelamento.class);
    }
}
