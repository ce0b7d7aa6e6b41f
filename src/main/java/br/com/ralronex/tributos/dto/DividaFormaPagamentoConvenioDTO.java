/*
 * Carries a debit's dívida with optional forma de pagamento and convênio ids; hasConvenio and
 * hasFormaPagamento report whether each is non-null.
 */
package br.com.ralronex.tributos.dto;

import java.util.Objects;

import lombok.Data;

/**
 * For the dívida of a debit: the forma de pagamento configured for it and the convênio of its
 * boleto model (either may be missing).
 */
@Data
public class DividaFormaPagamentoConvenioDTO {

    private Long idDebito;

    private Long divida;

    private Long formaPagamento;

    private Long convenio;

    /**
     * Any non-null id, zero included, counts as present.
     */
    public boolean hasConvenio() {
        return Objects.nonNull(convenio);
    }

    public boolean hasFormaPagamento() {
        return Objects.nonNull(formaPagamento);
    }
}
