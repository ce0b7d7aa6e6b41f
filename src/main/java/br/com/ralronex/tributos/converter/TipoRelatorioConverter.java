/*
 * Declares a JPA converter, applied automatically to every TipoRelatorio attribute, that maps it
 * through EnumCodeConverter with a String code.
 */
package br.com.ralronex.tributos.converter;

import br.com.ralronex.core.converter.EnumCodeConverter;
import br.com.ralronex.tributos.domain.relatorio.TipoRelatorio;

import javax.persistence.Converter;

@Converter(autoApply = true)
public class TipoRelatorioConverter extends EnumCodeConverter<TipoRelatorio, String> {
    public TipoRelatorioConverter() {
        super(TipoRelatorio.class);
    }
}
