/*
 * Registers an EnumCodeConverter for CertidaoDividaAtivaHistoricoOperacaoEnum, typed on String,
 * which JPA applies by itself to every attribute of that enum in any entity.
 */
package br.com.ralronex.tributos.converter;

import br.com.ralronex.core.converter.EnumCodeConverter;
import br.com.ralronex.tributos.enums.CertidaoDividaAtivaHistoricoOperacaoEnum;

import javax.persistence.Converter;

@Converter(autoApply = true)
public class CertidaoDividaAtivaHistoricoOperacaoEnumConverter extends EnumCodeConverter<CertidaoDividaAtivaHistoricoOperacaoEnum, String> {
    public CertidaoDividaAtivaHistoricoOperacaoEnumConverter() {
        super(CertidaoDividaAtivaHistoricoOperacaoEnum.class);
    }
}
