// Stand-in for the maker's core library (not served by any registry): stores a coded enum as its code.
package br.com.ralronex.core.converter;

import br.com.ralronex.core.enumerable.EnumConverter;

import javax.persistence.AttributeConverter;

/**
 * Base of the JPA converters that store an {@link EnumConverter} enum as its code
 * ({@code getValue()}) and read the constant back from it.
 */
public abstract class EnumCodeConverter<E extends Enum<E> & EnumConverter<E, V>, V> implements AttributeConverter<E, V> {

    private final Class<E> enumType;

    protected EnumCodeConverter(Class<E> enumType) {
        this.enumType = enumType;
    }

    @Override
    public V convertToDatabaseColumn(E attribute) {
        return attribute == null ? null : attribute.getValue();
    }

    @Override
    public E convertToEntityAttribute(V dbData) {
        if (dbData == null) {
            return null;
        }
        for (E constant : enumType.getEnumConstants()) {
            if (constant.getValue().equals(dbData)) {
                return constant;
            }
        }
        throw new IllegalArgumentException(String.format("Código %s inválido para %s", dbData, enumType.getSimpleName()));
    }
}
