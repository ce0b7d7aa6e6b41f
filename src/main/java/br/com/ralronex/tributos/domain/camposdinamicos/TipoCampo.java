/*
 * There is one constant, so every typed Campo is of this kind.
 */
package br.com.ralronex.tributos.domain.camposdinamicos;

/**
 * Stored by name (@Enumerated(EnumType.STRING)) wherever it is a column.
 */
public enum TipoCampo {

    MULTIPLA_ESCOLHA
}
