/*
 * EnumCodeConverter for SituacaoLoteCda typed on Integer, not String; autoApply makes JPA use it
 * on every SituacaoLoteCda attribute.
 */
package br.com.ralronex.tributos.converter;

import br.com.ralronex.core.converter.EnumCodeConverter;
import br.com.ralronex.tributos.domain.documento.cda.SituacaoLoteCda;

import javax.persistence.Converter;

@Converter(autoApply = true)
public class SituacaoLoteCdaConverter extends EnumCodeConverter<SituacaoLoteCda, Integer> {
    public SituacaoLoteCdaConverter() {
        super(SituacaoLoteCda.class);
    }
}
