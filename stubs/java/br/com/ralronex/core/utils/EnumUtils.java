// Stand-in for the maker's core library (not served by any registry): builds code lookups for coded enums.
package br.com.ralronex.core.utils;

import br.com.ralronex.core.enumerable.EnumConverter;
import br.com.ralronex.core.enumerable.EnumValues;

import java.util.LinkedHashMap;
import java.util.Map;

public final class EnumUtils {

    private EnumUtils() {
    }

    /**
     * Maps each constant's code to the constant. It can run from the enum's own static initializer
     * (the constants exist by then). Two constants with the same code throw IllegalStateException.
     */
    public static <E extends Enum<E> & EnumConverter<E, V>, V> EnumValues<E, V> getEnumValuesMap(Class<E> enumType) {
        Map<V, E> constantsByValue = new LinkedHashMap<>();
        for (E constant : enumType.getEnumConstants()) {
            E previous = constantsByValue.put(constant.getValue(), constant);
            if (previous != null) {
                throw new IllegalStateException(String.format("%s: %s e %s têm o mesmo código %s",
                        enumType.getSimpleName(), previous.name(), constant.name(), constant.getValue()));
            }
        }
        return new EnumValues<>(enumType, constantsByValue);
    }
}
