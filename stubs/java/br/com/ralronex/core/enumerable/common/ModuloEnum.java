// Stand-in for the maker's core library (not served by any registry): the modules of the product suite.
package br.com.ralronex.core.enumerable.common;

import br.com.ralronex.core.enumerable.EnumConverter;

/**
 * The value is the module code stored in the parameter tables (ParametroGeral and
 * ParametroEntidadeExercicio), which the services receive as a String.
 */
public enum ModuloEnum implements EnumConverter<ModuloEnum, String> {
    MODULO_TRIBUTARIO("TRIBUTARIO");

    private final String value;

    ModuloEnum(String value) {
        this.value = value;
    }

    @Override
    public String getValue() {
        return value;
    }
}
