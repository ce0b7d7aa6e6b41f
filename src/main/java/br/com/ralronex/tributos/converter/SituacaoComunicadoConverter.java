/*
 * EnumCodeConverter for SituacaoComunicado typed on String; autoApply makes JPA use it on every
 * SituacaoComunicado entity attribute without @Convert.
 */
package br.com.ralronex.tributos.converter;

import br.com.ralronex.core.converter.EnumCodeConverter;
import br.com.ralronex.tributos.dto.SituacaoComunicado;

import javax.persistence.Converter;

@Converter(autoApply = true)
public class SituacaoComunicadoConverter extends EnumCodeConverter<SituacaoComunicado, String> {

    public SituacaoComunicadoConverter() {
        super(SituacaoComunicado.class);
    }
}
