// Stand-in for the maker's report-data library (not served by any registry): ready-made dataset loaders.
package br.com.ralronex.fluent.dataset.loader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public final class DatasetLoaders {

    private DatasetLoaders() {
    }

    /**
     * A loader over records already in memory. Every record must be of the given type (checked
     * now, so a wrong element fails here rather than in the report).
     */
    public static <T> DatasetLoader<T> fromRecords(List<T> records, Class<T> type) {
        Objects.requireNonNull(records, "records");
        Objects.requireNonNull(type, "type");
        List<T> copia = Collections.unmodifiableList(new ArrayList<>(records));
        copia.forEach(type::cast);
        return () -> copia;
    }
}
