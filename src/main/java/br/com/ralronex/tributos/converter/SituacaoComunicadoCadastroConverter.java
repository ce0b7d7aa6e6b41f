/*
 * An EnumCodeConverter for SituacaoComunicadoCadastro typed on String; with autoApply, every
 * SituacaoComunicadoCadastro attribute in any entity uses it.
 */
package br.com.ralronex.tributos.converter;

import br.com.ralronex.core.converter.EnumCodeConverter;
import br.com.ralronex.tributos.dto.SituacaoComunicadoCadastro;

import javax.persistence.Converter;

@Converter(autoApply = true)
public class SituacaoComunicadoCadastroConverter extends EnumCodeConverter<SituacaoComunicadoCadastro, String> {

    public SituacaoComunicadoCadastroConverter() {
        super(SituacaoComunicadoCadastro.class);
    }
}
