/*
 * Declares a JPA converter, applied automatically to every TipoOperacaoDebito attribute, that maps
 * the enum through EnumCodeConverter with a String code.
 */
package br.com.ralronex.tributos.converter;

import br.com.ralronex.core.converter.EnumCodeConverter;
import br.com.ralronex.tributos.domain.TipoOperacaoDebito;

import javax.persistence.Converter;

@Converter(autoApply = true)
public class TipoOperacaoDebitoConverter extends EnumCodeConverter<TipoOperacaoDebito, String> {

    public TipoOperacaoDebitoConverter() {
        super(TipoOperacaoDebito.class);
    }
}
