// Stand-in for the maker's core library (not served by any registry): stores Boolean as 'S'/'N'.
package br.com.ralronex.core.converter;

import javax.persistence.AttributeConverter;
import javax.persistence.Converter;

/**
 * Applied to every Boolean attribute: true is 'S', false is 'N' and null stays null. Reading is case-insensitive and ignores blanks
 * around the letter; any other text throws IllegalArgumentException.
 */
@Converter(autoApply = true)
public class BooleanToStringConverter implements AttributeConverter<Boolean, String> {

    private static final String SIM = "S";
    private static final String NAO = "N";

    @Override
    public String convertToDatabaseColumn(Boolean attribute) {
        if (attribute == null) {
            return null;
        }
        return attribute ? SIM : NAO;
    }

    @Override
    public Boolean convertToEntityAttribute(String dbData) {
        if (dbData == null || dbData.isBlank()) {
            return null;
        }
        String valor = dbData.trim();
        if (SIM.equalsIgnoreCase(valor)) {
            return Boolean.TRUE;
        }
        if (NAO.equalsIgnoreCase(valor)) {
            return Boolean.FALSE;
        }
        throw new IllegalArgumentException(String.format("Valor booleano inválido: %s (esperado S ou N)", dbData));
    }
}
