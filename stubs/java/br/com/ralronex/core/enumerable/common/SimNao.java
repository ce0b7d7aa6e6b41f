// Stand-in for the maker's core library (not served by any registry): yes/no flag with its one-letter code.
package br.com.ralronex.core.enumerable.common;

public enum SimNao {
    SIM("S"),
    NAO("N");

    private final String sigla;

    SimNao(String sigla) {
        this.sigla = sigla;
    }

    public String getSigla() {
        return sigla;
    }
}
