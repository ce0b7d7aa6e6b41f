/*
 * Declares a JPA converter for TipoOrigemReceita with a Long code through EnumCodeConverter;
 * because autoApply is false, an attribute uses it only where a Convert annotation names it.
 */
package br.com.ralronex.tributos.converter;

import br.com.ralronex.core.converter.EnumCodeConverter;
import br.com.ralronex.tributos.dto.diarioarrecadacao.TipoOrigemReceita;

import javax.persistence.Converter;

@Converter(autoApply = false)
public class TipoOrigemReceitaConverter extends EnumCodeConverter<TipoOrigemReceita, Long> {

    public TipoOrigemReceitaConverter() {
        super(TipoOrigemReceita.class);
    }
}
