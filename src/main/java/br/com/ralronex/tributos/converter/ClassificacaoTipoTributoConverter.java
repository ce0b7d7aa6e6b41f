/*
 * EnumCodeConverter for ClassificacaoTipoTributo typed on Integer, not String; autoApply makes JPA
 * use it on every ClassificacaoTipoTributo entity attribute.
 */
package br.com.ralronex.tributos.converter;

import br.com.ralronex.core.converter.EnumCodeConverter;
import br.com.ralronex.tributos.dto.ClassificacaoTipoTributo;

import javax.persistence.Converter;

@Converter(autoApply = true)
public class ClassificacaoTipoTributoConverter extends EnumCodeConverter<ClassificacaoTipoTributo, Integer> {

    public ClassificacaoTipoTributoConverter() {
        super(ClassificacaoTipoTributo.class);
    }
}
