/*
 * EnumCodeConverter for SituacaoDevolucaoCredito typed on String; autoApply makes JPA use it on
 * every SituacaoDevolucaoCredito entity attribute without @Convert.
 */
package br.com.ralronex.tributos.converter;

import br.com.ralronex.core.converter.EnumCodeConverter;
import br.com.ralronex.tributos.domain.SituacaoDevolucaoCredito;

import javax.persistence.Converter;

@Converter(autoApply = true)
public class SituacaoDevolucaoCreditoConverter extends EnumCodeConverter<SituacaoDevolucaoCredito, String> {

    public SituacaoDevolucaoCreditoConverter() {
        super(SituacaoDevolucaoCredito.class);
    }
}
