/*
 * EnumCodeConverter for TipoAtualizacaoCreditoSimAm typed on Long; autoApply is off, so only
 * attributes that name it in @Convert use it.
 */
package br.com.ralronex.tributos.converter;

import br.com.ralronex.core.converter.EnumCodeConverter;
import br.com.ralronex.tributos.enums.TipoAtualizacaoCreditoSimAm;

import javax.persistence.Converter;

@Converter(autoApply = false)
public class TipoAtualizacaoCreditoConverter extends EnumCodeConverter<TipoAtualizacaoCreditoSimAm, Long> {

    public TipoAtualizacaoCreditoConverter() {
        super(TipoAtualizacaoCreditoSimAm.class);
    }
}
