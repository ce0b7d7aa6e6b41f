/*
 * Declares a JPA converter, applied automatically to every TipoIntegracaoBoletoPix attribute, that
 * maps this enum from the integracaoboleto package through EnumCodeConverter with a String code.
 */
package br.com.ralronex.tributos.converter;

import br.com.ralronex.core.converter.EnumCodeConverter;
import br.com.ralronex.tributos.enums.integracaoboleto.TipoIntegracaoBoletoPix;

import javax.persistence.Converter;

@Converter(autoApply = true)
public class TipoIntegracaoBoletoPixConverter extends EnumCodeConverter<TipoIntegracaoBoletoPix, String> {
    public TipoIntegracaoBoletoPixConverter() {
        super(TipoIntegracaoBoletoPix.class);
    }
}
