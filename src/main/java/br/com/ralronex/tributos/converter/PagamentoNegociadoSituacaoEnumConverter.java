/*
 * An EnumCodeConverter for PagamentoNegociadoSituacaoEnum typed on String; with autoApply, every
 * attribute of that enum in any entity uses it.
 */
package br.com.ralronex.tributos.converter;

import br.com.ralronex.core.converter.EnumCodeConverter;
import br.com.ralronex.tributos.dto.PagamentoNegociadoSituacaoEnum;

import javax.persistence.Converter;

@Converter(autoApply = true)
public class PagamentoNegociadoSituacaoEnumConverter extends EnumCodeConverter<PagamentoNegociadoSituacaoEnum, String> {

    public PagamentoNegociadoSituacaoEnumConverter() {
        super(PagamentoNegociadoSituacaoEnum.class);
    }
}
