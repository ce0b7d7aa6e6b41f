/*
 * Single-constant enum that carries a text tipo, which equals its name.
 */
package br.com.ralronex.tributos.enums;

public enum OperacoesPagamentoNegociado {

    /**
     * getTipo returns this string, not name(), so the two can differ if either one changes.
     */
    BAIXAR_DEBITO("BAIXAR_DEBITO");

    private final String tipo;

    OperacoesPagamentoNegociado(String tipo) {
        this.tipo = tipo;
    }

    public String getTipo() {
        return tipo;
    }
}
