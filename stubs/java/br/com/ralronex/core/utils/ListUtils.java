// Stand-in for the maker's core library (not served by any registry): null-safe collection checks.
package br.com.ralronex.core.utils;

import java.util.Collection;

public final class ListUtils {

    private ListUtils() {
    }

    /**
     * True for a null or an empty collection.
     */
    public static boolean safeIsEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
