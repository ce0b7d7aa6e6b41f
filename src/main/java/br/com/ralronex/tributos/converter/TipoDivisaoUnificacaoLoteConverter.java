/*
 * Declares a JPA converter, applied automatically to every TipoDivisaoUnificacaoLote attribute,
 * that maps the enum through EnumCodeConverter with a String code.
 */
package br.com.ralronex.tributos.converter;

import br.com.ralronex.core.converter.EnumCodeConverter;
import br.com.ralronex.tributos.domain.TipoDivisaoUnificacaoLote;

import javax.persistence.Converter;

@Converter(autoApply = true)
public class TipoDivisaoUnificacaoLoteConverter extends EnumCodeConverter<TipoDivisaoUnificacaoLote, String> {

    public TipoDivisaoUnificacaoLoteConverter() {
        super(TipoDivisaoUnificacaoLote.class);
    }
}
