/*
 * Declares a JPA converter, applied automatically to every TipoFormaPagamento attribute, that maps
 * the enum through EnumCodeConverter with a String code.
 */
package br.com.ralronex.tributos.converter;

import br.com.ralronex.core.converter.EnumCodeConverter;
import br.com.ralronex.tributos.domain.TipoFormaPagamento;

import javax.persistence.Converter;

@Converter(autoApply = true)
public class TipoFormaPagamentoConverter extends EnumCodeConverter<TipoFormaPagamento, String> {

    public TipoFormaPagamentoConverter() {
        super(TipoFormaPagamento.class);
    }
}
