/*
 * Pairs a debit's key fields with one forma de pagamento id and its type, one row per form the
 * carnê uses.
 */
package br.com.ralronex.tributos.dto;

import lombok.Data;

/**
 * A debit and one forma de pagamento its carnê is issued in.
 */
@Data
public class DebitoAgrupadoPorFormaPagamentoDTO {

    private Long idDebito;

    private Long entidade;

    private Long exercicio;

    private Long tipoCadastro;

    private Long cadastroGeral;

    private Long divida;

    private Long subDivida;

    private Long formaPagamento;

    private String tipoFormaPagamento;
}
