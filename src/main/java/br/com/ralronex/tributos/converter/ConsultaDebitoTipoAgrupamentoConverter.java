/*
 * An EnumCodeConverter for ConsultaDebitoTipoAgrupamento typed on String; with autoApply, every
 * ConsultaDebitoTipoAgrupamento attribute in any entity uses it without @Convert.
 */
package br.com.ralronex.tributos.converter;

import br.com.ralronex.core.converter.EnumCodeConverter;
import br.com.ralronex.tributos.domain.ConsultaDebitoTipoAgrupamento;

import javax.persistence.Converter;

@Converter(autoApply = true)
public class ConsultaDebitoTipoAgrupamentoConverter extends EnumCodeConverter<ConsultaDebitoTipoAgrupamento, String> {
    public ConsultaDebitoTipoAgrupamentoConverter() {
        super(ConsultaDebitoTipoAgrupamento.class);
    }
}
