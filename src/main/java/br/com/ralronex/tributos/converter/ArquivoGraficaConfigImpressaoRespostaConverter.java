/*
 * Registers an EnumCodeConverter for ArquivoGraficaConfigImpressaoResposta, typed on String, which
 * JPA applies by itself to every attribute of that enum in any entity.
 */
package br.com.ralronex.tributos.converter;

import br.com.ralronex.core.converter.EnumCodeConverter;
import br.com.ralronex.tributos.calculo.domain.ArquivoGraficaConfigImpressaoResposta;

import javax.persistence.Converter;

@Converter(autoApply = true)
public class ArquivoGraficaConfigImpressaoRespostaConverter extends EnumCodeConverter<ArquivoGraficaConfigImpressaoResposta, String> {
    public ArquivoGraficaConfigImpressaoRespostaConverter() {
        super(ArquivoGraficaConfigImpressaoResposta.class);
    }
}
