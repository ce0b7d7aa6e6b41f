/*
 * Static list helpers: one finds repeated items, the other rebuilds a list by matching incoming
 * items to current ones through a key function. Both rely on equals and hashCode of the items or
 * keys.
 */
package br.com.ralronex.tributos.util;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.stream.Collectors;

public final class ListUtils {

    private ListUtils() {
    }

    /**
     * Items present more than once, each listed once, in the order their repetition is found.
     */
    public static <T> List<T> findDuplicateItems(List<T> itens) {
        // For [a, b, a, c, b, a] this returns [a, b]; the third a adds nothing because the set
        // already holds it.
        Set<T> vistos = new HashSet<>();
        Set<T> duplicados = new LinkedHashSet<>();
        itens.forEach(item -> {
            if (!vistos.add(item)) {
                duplicados.add(item);
            }
        });
        return duplicados.stream().collect(Collectors.toList());
    }

    /**
     * The incoming items merged into the current ones by id: an item with the id of a current one
     * is merged into it (mergeFunction(current, incoming)) and the current one kept, an item without
     * a known id is added as it is, and a current item the incoming list leaves out is dropped.
     */
    public static <T, I> List<T> merge(List<T> atuais, List<T> novos, Function<T, I> id, BiConsumer<T, T> mergeFunction) {
        Map<I, T> atuaisPorId = new HashMap<>();
        // Current items with a null id never match, so they are dropped; when ids repeat, the last
        // item with that id wins.
        atuais.stream().filter(atual -> Objects.nonNull(id.apply(atual))).forEach(atual -> atuaisPorId.put(id.apply(atual), atual));
        return novos.stream().map(novo -> {
            T atual = Objects.isNull(id.apply(novo)) ? null : atuaisPorId.get(id.apply(novo));
            if (Objects.isNull(atual)) {
                return novo;
            }
            // The merge changes the current object in place, and that object takes the incoming
            // item's position, so the result follows the order of novos.
            mergeFunction.accept(atual, novo);
            return atual;
        }).collect(Collectors.toList());
    }
}
