/*
 * Declares a JPA converter, applied automatically to every TipoParametro attribute, that maps it
 * through EnumCodeConverter with a String code.
 */
package br.com.ralronex.tributos.converter;

import br.com.ralronex.core.converter.EnumCodeConverter;
import br.com.ralronex.tributos.domain.tarefaassincrona.TipoParametro;

import javax.persistence.Converter;

@Converter(autoApply = true)
public class TipoParametroConverter extends EnumCodeConverter<TipoParametro, String> {
    public TipoParametroConverter() {
        super(TipoParametro.class);
    }
}
