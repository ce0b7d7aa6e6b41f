// Stand-in for the maker's report-data library (not served by any registry): supplies a dataset's rows.
package br.com.ralronex.fluent.dataset.loader;

import java.util.List;

@FunctionalInterface
public interface DatasetLoader<T> {

    List<T> load();
}
