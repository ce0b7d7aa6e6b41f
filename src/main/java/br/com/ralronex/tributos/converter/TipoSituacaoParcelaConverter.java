/*
 * Declares a JPA converter, applied automatically to every TipoSituacaoParcela attribute, that
 * maps the enum through EnumCodeConverter with a String code.
 */
package br.com.ralronex.tributos.converter;

import br.com.ralronex.core.converter.EnumCodeConverter;
import br.com.ralronex.tributos.domain.TipoSituacaoParcela;

import javax.persistence.Converter;

@Converter(autoApply = true)
public class TipoSituacaoParcelaConverter extends EnumCodeConverter<TipoSituacaoParcela, String> {

    public TipoSituacaoParcelaConverter() {
        super(TipoSituacaoParcela.class);
    }
}
