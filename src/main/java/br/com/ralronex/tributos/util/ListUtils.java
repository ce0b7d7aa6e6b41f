package br.com.ralronex.tributos.util;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

public final class ListUtils {

    private ListUtils() {
    }

    /**
     * Items present more than once, each listed once, in the order their repetition is found.
     */
    public static <T> List<T> findDuplicateItems(List<T> itens) {
        Set<T> vistos = new HashSet<>();
        Set<T> duplicados = new LinkedHashSet<>();
        itens.forEach(item -> {
            if (!vistos.add(item)) {
                duplicados.add(item);
            }
        });
        return duplicados.stream().collect(Collectors.toList());
    }
}
