/*
 * An EnumCodeConverter for ClassificacaoTipoMensagem typed on String; with autoApply, every
 * ClassificacaoTipoMensagem attribute in any entity uses it without @Convert.
 */
package br.com.ralronex.tributos.converter;

import br.com.ralronex.core.converter.EnumCodeConverter;
import br.com.ralronex.tributos.domain.tipomensagem.ClassificacaoTipoMensagem;

import javax.persistence.Converter;

@Converter(autoApply = true)
public class ClassificacaoTipoMensagemConverter extends EnumCodeConverter<ClassificacaoTipoMensagem, String> {

    public ClassificacaoTipoMensagemConverter() {
        super(ClassificacaoTipoMensagem.class);
    }
}
