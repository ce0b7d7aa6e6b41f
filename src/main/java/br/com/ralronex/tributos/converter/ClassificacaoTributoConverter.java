/*
 * EnumCodeConverter for ClassificacaoTributo typed on String; autoApply makes JPA use it on every
 * ClassificacaoTributo entity attribute without @Convert.
 */
package br.com.ralronex.tributos.converter;

import br.com.ralronex.core.converter.EnumCodeConverter;
import br.com.ralronex.tributos.dto.ClassificacaoTributo;

import javax.persistence.Converter;

@Converter(autoApply = true)
public class ClassificacaoTributoConverter extends EnumCodeConverter<ClassificacaoTributo, String> {

    public ClassificacaoTributoConverter() {
        super(ClassificacaoTributo.class);
    }
}
