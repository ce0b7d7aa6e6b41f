/*
 * Declares a JPA converter, applied automatically to every TipoOperacaoCredito attribute, that
 * maps the enum through EnumCodeConverter with a Long code.
 */
package br.com.ralronex.tributos.converter;

import br.com.ralronex.core.converter.EnumCodeConverter;
import br.com.ralronex.tributos.dto.TipoOperacaoCredito;

import javax.persistence.Converter;

@Converter(autoApply = true)
public class TipoOperacaoCreditoConverter extends EnumCodeConverter<TipoOperacaoCredito, Long> {

    public TipoOperacaoCreditoConverter() {
        super(TipoOperacaoCredito.class);
    }
}
