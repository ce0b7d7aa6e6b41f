/*
 * EnumCodeConverter for SituacaoLotePeticao typed on String; autoApply makes JPA use it on every
 * SituacaoLotePeticao entity attribute without @Convert.
 */
package br.com.ralronex.tributos.converter;

import br.com.ralronex.core.converter.EnumCodeConverter;
import br.com.ralronex.tributos.domain.documento.peticao.SituacaoLotePeticao;

import javax.persistence.Converter;

@Converter(autoApply = true)
public class SituacaoLotePeticaoConverter extends EnumCodeConverter<SituacaoLotePeticao, String> {
    public SituacaoLotePeticaoConverter() {
        super(SituacaoLotePeticao.class);
    }
}
