// Stand-in for the maker's core library (not served by any registry): stores TipoPessoa as 'F'/'J'.
package br.com.ralronex.core.enumerable.common;

import javax.persistence.AttributeConverter;
import javax.persistence.Converter;

/**
 * Applied automatically to every TipoPessoa attribute (no @Convert needed), so the column holds
 * 'F' or 'J' as the native SQL expects. The package must be in the JPA entity scan.
 */
@Converter(autoApply = true)
public class TipoPessoaConverter implements AttributeConverter<TipoPessoa, String> {

    @Override
    public String convertToDatabaseColumn(TipoPessoa attribute) {
        return attribute == null ? null : attribute.getValue();
    }

    @Override
    public TipoPessoa convertToEntityAttribute(String dbData) {
        return TipoPessoa.fromValue(dbData);
    }
}
