/*
 * Filters for a debit statement; a plain enum with no stored code, so only the constant names
 * identify them.
 */
package br.com.ralronex.tributos.domain;

public enum TipoExtratoDebitoEnum {
    DEVEDOR_GERAL,
    DEVEDOR_VENCIDO,
    DEVEDOR_A_VENCER,
    DEVEDOR_PARCELADO,
    PAGOS,
    TODOS
}
