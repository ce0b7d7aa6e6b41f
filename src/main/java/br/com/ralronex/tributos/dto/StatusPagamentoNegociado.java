/*
 * Two outcomes with no stored code, so only the constant names tell them apart.
 */
package br.com.ralronex.tributos.dto;

/**
 * How much of a parcela a negotiated payment pays off.
 */
public enum StatusPagamentoNegociado {
    TOTAL,
    PARCIAL
}
