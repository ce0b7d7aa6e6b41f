/*
 * Holds the negotiation filter. Bean Validation requires only tipo and cadastro, so the nested
 * @Valid check in ParametrosPagamentoNegociadoDTO rejects the filter when either is null.
 */
package br.com.ralronex.tributos.dto;

import java.time.LocalDate;

import javax.validation.constraints.NotNull;

import lombok.Data;

/**
 * The filter the debts of a negotiation were chosen with; it is kept on the PagamentoNegociado.
 */
@Data
public class FiltroPagamentoNegociadoDTO {

    @NotNull(message = "O tipo de cadastro é obrigatório.")
    private Long tipoCadastro;

    @NotNull(message = "O cadastro geral é obrigatório.")
    private Long cadastroGeral;

    private LocalDate dataReferencia;

    /**
     * exercicio, divida, subDivida and parcela are text here, unlike the Long fields of the other
     * filters.
     */
    private String exercicio;

    private String divida;

    private String subDivida;

    private String parcela;

    private Long situacaoLegal;

    private Long numeroCDA;

    private Long anoCDA;

    private LocalDate dataVencimentoInicial;

    private LocalDate dataVencimentoFinal;
}
