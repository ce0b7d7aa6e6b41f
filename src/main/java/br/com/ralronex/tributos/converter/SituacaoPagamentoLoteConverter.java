/*
 * EnumCodeConverter for SituacaoPagamentoLote typed on String; autoApply makes JPA use it on every
 * SituacaoPagamentoLote entity attribute without @Convert.
 */
package br.com.ralronex.tributos.converter;

import br.com.ralronex.core.converter.EnumCodeConverter;
import br.com.ralronex.tributos.domain.pagamento.SituacaoPagamentoLote;

import javax.persistence.Converter;

@Converter(autoApply = true)
public class SituacaoPagamentoLoteConverter extends EnumCodeConverter<SituacaoPagamentoLote, String> {

    public SituacaoPagamentoLoteConverter() {
        super(SituacaoPagamentoLote.class);
    }
}
