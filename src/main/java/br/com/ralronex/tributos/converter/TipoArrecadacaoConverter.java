/*
 * EnumCodeConverter for TipoArrecadacao typed on Long; autoApply is off, so only attributes naming
 * it in @Convert use it.
 */
package br.com.ralronex.tributos.converter;

import br.com.ralronex.core.converter.EnumCodeConverter;
import br.com.ralronex.tributos.dto.TipoArrecadacao;

import javax.persistence.Converter;

@Converter(autoApply = false)
public class TipoArrecadacaoConverter extends EnumCodeConverter<TipoArrecadacao, Long> {

    public TipoArrecadacaoConverter() {
        super(TipoArrecadacao.class);
    }
}
