/*
 * An EnumCodeConverter for TipoArquivoRetornoPagamento typed on String; with autoApply, every
 * TipoArquivoRetornoPagamento attribute in any entity uses it without @Convert.
 */
package br.com.ralronex.tributos.converter;

import br.com.ralronex.core.converter.EnumCodeConverter;
import br.com.ralronex.tributos.domain.TipoArquivoRetornoPagamento;

import javax.persistence.Converter;

@Converter(autoApply = true)
public class TipoArquivoRetornoPagamentoConverter extends EnumCodeConverter<TipoArquivoRetornoPagamento, String> {

    public TipoArquivoRetornoPagamentoConverter() {
        super(TipoArquivoRetornoPagamento.class);
    }
}
