/*
 * Plain holder of payment search criteria: the payment and lote keys, the payment and movement
 * date ranges, the cadastro and nossoNumero.
 */
package br.com.ralronex.tributos.dto;

import java.time.LocalDate;

import lombok.Data;

/**
 * Filter of the payment search; every field is optional. pagamento and exercicioPagamento are
 * text, as typed by the user, and must be numeric when given.
 */
@Data
public class FiltroPagamentoDTO {

    /**
     * Declared as String rather than Long, so nothing in this class enforces the numeric rule.
     */
    private String pagamento;

    private String exercicioPagamento;

    private Long lote;

    private Long exercicioLote;

    private LocalDate dataPagamentoInicial;

    private LocalDate dataPagamentoFinal;

    private LocalDate dataMovimentoInicial;

    private LocalDate dataMovimentoFinal;

    private Long tipoCadastro;

    private Long cadastroGeral;

    private String nossoNumero;
}
