/*
 * An EnumCodeConverter for ContenciosoSituacaoEnum typed on String; with autoApply, every
 * attribute of that enum in any entity uses it.
 */
package br.com.ralronex.tributos.converter;

import br.com.ralronex.core.converter.EnumCodeConverter;
import br.com.ralronex.tributos.domain.ContenciosoSituacaoEnum;

import javax.persistence.Converter;

@Converter(autoApply = true)
public class ContenciosoSituacaoEnumConverter extends EnumCodeConverter<ContenciosoSituacaoEnum, String> {

    public ContenciosoSituacaoEnumConverter() {
        super(ContenciosoSituacaoEnum.class);
    }
}
