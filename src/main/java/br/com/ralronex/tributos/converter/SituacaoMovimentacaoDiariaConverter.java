/*
 * An EnumCodeConverter for SituacaoMovimentacaoDiaria typed on String; with autoApply, every
 * SituacaoMovimentacaoDiaria attribute in any entity uses it without @Convert.
 */
package br.com.ralronex.tributos.converter;

import br.com.ralronex.core.converter.EnumCodeConverter;
import br.com.ralronex.tributos.domain.movimentacaodiaria.SituacaoMovimentacaoDiaria;

import javax.persistence.Converter;

@Converter(autoApply = true)
public class SituacaoMovimentacaoDiariaConverter extends EnumCodeConverter<SituacaoMovimentacaoDiaria, String> {

    public SituacaoMovimentacaoDiariaConverter() {
        super(SituacaoMovimentacaoDiaria.class);
    }
}
