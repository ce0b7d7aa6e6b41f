/*
 * Declares a JPA converter, applied automatically to every TipoPagamentoLote attribute, that maps
 * the enum through EnumCodeConverter with a String code.
 */
package br.com.ralronex.tributos.converter;

import br.com.ralronex.core.converter.EnumCodeConverter;
import br.com.ralronex.tributos.domain.pagamento.TipoPagamentoLote;

import javax.persistence.Converter;

@Converter(autoApply = true)
public class TipoPagamentoLoteConverter extends EnumCodeConverter<TipoPagamentoLote, String> {

    public TipoPagamentoLoteConverter() {
        super(TipoPagamentoLote.class);
    }
}
