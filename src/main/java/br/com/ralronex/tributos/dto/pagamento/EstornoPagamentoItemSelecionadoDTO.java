/*
 * Holds the exercício and number pair that, together with the entidade, names a payment.
 */
package br.com.ralronex.tributos.dto.pagamento;

import lombok.Data;

/**
 * A payment chosen for reversal, by its exercício and number (the entidade is the principal one).
 */
@Data
public class EstornoPagamentoItemSelecionadoDTO {

    private Long exercicio;

    private Long pagamento;
}
