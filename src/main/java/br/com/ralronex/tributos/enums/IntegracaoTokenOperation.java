/*
 * Single-constant enum whose only value is BOLETO. It has no fields or methods.
 */
package br.com.ralronex.tributos.enums;

public enum IntegracaoTokenOperation {
    BOLETO
}
