/*
 * Lists the facet keys of the cadastro index, each carrying its indexed field name; fromName maps
 * a name back to its constant.
 */
package br.com.ralronex.tributos.hibernatesearch.facet;

/**
 * The facets of the cadastro index: the fields searches can be narrowed and counted by.
 */
public enum FacetCadastroGeral {

    TIPO_CADASTRO("tipoCadastro"),
    EXCLUSAO_LOGICA("exclusaoLogica");

    private final String name;

    FacetCadastroGeral(String name) {
        this.name = name;
    }

    /**
     * Name of the facet and of the indexed field it counts.
     */
    public String getName() {
        return name;
    }

    /**
     * Linear scan over values(); an unknown or null name returns null instead of throwing, so
     * callers must check the result.
     */
    public static FacetCadastroGeral fromName(String name) {
        for (FacetCadastroGeral facet : values()) {
            if (facet.name.equals(name)) {
                return facet;
            }
        }
        return null;
    }
}
