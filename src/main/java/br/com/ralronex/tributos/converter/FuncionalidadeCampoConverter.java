/*
 * An EnumCodeConverter for FuncionalidadeCampo typed on String; with autoApply, every
 * FuncionalidadeCampo attribute in any entity uses it without @Convert.
 */
package br.com.ralronex.tributos.converter;

import br.com.ralronex.core.converter.EnumCodeConverter;
import br.com.ralronex.tributos.domain.camposdinamicos.FuncionalidadeCampo;

import javax.persistence.Converter;

@Converter(autoApply = true)
public class FuncionalidadeCampoConverter extends EnumCodeConverter<FuncionalidadeCampo, String> {

    public FuncionalidadeCampoConverter() {
        super(FuncionalidadeCampo.class);
    }
}
