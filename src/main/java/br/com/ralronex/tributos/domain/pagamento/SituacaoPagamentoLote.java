/*
 * Two states of a payment lote, open and closed, each carrying a text code equal to its constant
 * name, which getValue returns for the EnumConverter contract.
 */
package br.com.ralronex.tributos.domain.pagamento;

import br.com.ralronex.core.enumerable.EnumConverter;

public enum SituacaoPagamentoLote implements EnumConverter<SituacaoPagamentoLote, String> {

    ABERTO("ABERTO"),
    FECHADO("FECHADO");

    private final String value;

    SituacaoPagamentoLote(String value) {
        this.value = value;
    }

    @Override
    public String getValue() {
        return value;
    }
}
