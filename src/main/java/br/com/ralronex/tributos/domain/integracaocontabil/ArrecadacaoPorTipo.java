/*
 * Kinds of collection movement that the by-kind summary and detail queries separate.
 */
package br.com.ralronex.tributos.domain.integracaocontabil;

public enum ArrecadacaoPorTipo {
    PAGAMENTOS,
    ESTORNO_PAGAMENTOS,
    REABILITACAO_ESTORNO_PAGAMENTOS,
    CREDITOS,
    ESTORNO_CREDITOS
}
