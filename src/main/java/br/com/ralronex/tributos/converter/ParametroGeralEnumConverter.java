/*
 * EnumCodeConverter for ParametroGeralEnum typed on String; autoApply makes JPA use it on every
 * ParametroGeralEnum entity attribute without @Convert.
 */
package br.com.ralronex.tributos.converter;

import br.com.ralronex.core.converter.EnumCodeConverter;
import br.com.ralronex.tributos.domain.ParametroGeralEnum;

import javax.persistence.Converter;

@Converter(autoApply = true)
public class ParametroGeralEnumConverter extends EnumCodeConverter<ParametroGeralEnum, String> {

    public ParametroGeralEnumConverter() {
        super(ParametroGeralEnum.class);
    }
}
