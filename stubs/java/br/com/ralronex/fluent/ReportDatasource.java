// Stand-in for the maker's report-data library (not served by any registry): the data of one report,
// named datasets plus parameters.
package br.com.ralronex.fluent;

import br.com.ralronex.fluent.dataset.loader.DatasetLoader;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.function.Supplier;

/**
 * The dataset named {@link #MAIN} feeds the report's main dataset. The parameters come from the
 * object given to {@code params(..)}, read when the report is filled: a {@code Map}, a
 * {@code Supplier} of a map, or a parameter loader with a public no-argument {@code load()}
 * returning a map (the project's *ParamLoader convention).
 */
public class ReportDatasource {

    public static final String MAIN = "main";

    private final Map<String, DatasetLoader<?>> datasets;
    private final Object params;

    private ReportDatasource(Map<String, DatasetLoader<?>> datasets, Object params) {
        this.datasets = Collections.unmodifiableMap(new LinkedHashMap<>(datasets));
        this.params = params;
    }

    public static Builder builder() {
        return new Builder();
    }

    public Map<String, DatasetLoader<?>> getDatasets() {
        return datasets;
    }

    /**
     * The report parameters; empty when no params were given.
     */
    public Map<String, Object> loadParams() {
        Object valores = params;
        if (valores == null) {
            return new LinkedHashMap<>();
        }
        if (valores instanceof Supplier) {
            valores = ((Supplier<?>) valores).get();
        } else if (!(valores instanceof Map)) {
            valores = invokeLoad(valores);
        }
        if (!(valores instanceof Map)) {
            throw new IllegalArgumentException("Os parâmetros do relatório devem resultar em um Map, não em " + valores);
        }
        Map<String, Object> resultado = new LinkedHashMap<>();
        ((Map<?, ?>) valores).forEach((key, value) -> resultado.put(String.valueOf(key), value));
        return resultado;
    }

    private static Object invokeLoad(Object paramLoader) {
        try {
            Method load = paramLoader.getClass().getMethod("load");
            return load.invoke(paramLoader);
        } catch (NoSuchMethodException e) {
            throw new IllegalArgumentException(paramLoader.getClass().getName()
                    + " não é um Map, um Supplier nem tem um método load() sem argumentos", e);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException("Sem acesso a " + paramLoader.getClass().getName() + ".load()", e);
        } catch (InvocationTargetException e) {
            Throwable causa = e.getCause();
            if (causa instanceof RuntimeException) {
                throw (RuntimeException) causa;
            }
            throw new IllegalStateException("Falha ao carregar os parâmetros do relatório", causa);
        }
    }

    public static class Builder {

        private final Map<String, DatasetLoader<?>> datasets = new LinkedHashMap<>();
        private Object params;

        /**
         * Adding a name twice keeps the last loader.
         */
        public Builder add(String name, DatasetLoader<?> loader) {
            datasets.put(Objects.requireNonNull(name, "name"), Objects.requireNonNull(loader, "loader"));
            return this;
        }

        public Builder params(Object params) {
            this.params = params;
            return this;
        }

        public ReportDatasource build() {
            return new ReportDatasource(datasets, params);
        }
    }
}
