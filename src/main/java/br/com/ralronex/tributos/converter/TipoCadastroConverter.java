/*
 * EnumCodeConverter for TipoCadastro typed on Long; autoApply makes JPA use it on every
 * TipoCadastro attribute.
 */
package br.com.ralronex.tributos.converter;

import br.com.ralronex.core.converter.EnumCodeConverter;
import br.com.ralronex.tributos.domain.TipoCadastro;

import javax.persistence.Converter;

@Converter(autoApply = true)
public class TipoCadastroConverter extends EnumCodeConverter<TipoCadastro, Long> {

    public TipoCadastroConverter() {
        super(TipoCadastro.class);
    }
}
