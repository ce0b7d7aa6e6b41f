// Stand-in for the maker's core library (not served by any registry): code-to-constant lookup of an enum.
package br.com.ralronex.core.enumerable;

import java.util.Collections;
import java.util.Map;

/**
 * Finds the constant of an {@link EnumConverter} enum from its code. Built by
 * {@code EnumUtils.getEnumValuesMap}.
 */
public class EnumValues<E extends Enum<E>, V> {

    private final Class<E> enumType;
    private final Map<V, E> constantsByValue;

    public EnumValues(Class<E> enumType, Map<V, E> constantsByValue) {
        this.enumType = enumType;
        this.constantsByValue = Collections.unmodifiableMap(constantsByValue);
    }

    /**
     * A null code gives null. A code that belongs to no constant throws IllegalArgumentException.
     */
    public E getEnum(V value) {
        if (value == null) {
            return null;
        }
        E constant = constantsByValue.get(value);
        if (constant == null) {
            throw new IllegalArgumentException(String.format("Código %s inválido para %s", value, enumType.getSimpleName()));
        }
        return constant;
    }
}
