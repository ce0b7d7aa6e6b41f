/*
 * Declares a JPA converter, applied automatically to every TipoTarefaAssincrona attribute, that
 * maps the enum through EnumCodeConverter with a String code.
 */
package br.com.ralronex.tributos.converter;

import br.com.ralronex.core.converter.EnumCodeConverter;
import br.com.ralronex.tributos.domain.tarefaassincrona.TipoTarefaAssincrona;

import javax.persistence.Converter;

@Converter(autoApply = true)
public class TipoTarefaAssincronaConverter extends EnumCodeConverter<TipoTarefaAssincrona, String> {
    public TipoTarefaAssincronaConverter() {
        super(TipoTarefaAssincrona.class);
    }
}
