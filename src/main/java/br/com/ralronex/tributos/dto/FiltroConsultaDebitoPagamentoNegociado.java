/*
 * Query-parameter filter. Bean Validation requires tipo, cadastro and reference date, and Spring's
 * DateTimeFormat binds the date fields from ISO yyyy-MM-dd text; the other fields narrow the
 * search.
 */
package br.com.ralronex.tributos.dto;

import java.time.LocalDate;

import javax.validation.constraints.NotNull;

import lombok.Data;

import org.springframework.format.annotation.DateTimeFormat;

/**
 * Open debts of a cadastro that may be negotiated, with acréscimos as of dataReferencia.
 */
@Data
public class FiltroConsultaDebitoPagamentoNegociado {

    @NotNull(message = "O tipo de cadastro é obrigatório.")
    private Long tipoCadastro;

    @NotNull(message = "O cadastro geral é obrigatório.")
    private Long cadastroGeral;

    @NotNull(message = "A data de referência é obrigatória.")
    @DateTimeFormat(iso = DateTimeFormat.ISO.DATE)
    private LocalDate dataReferencia;

    private Long exercicioFormaPagamento;

    private Long exercicio;

    private Long divida;

    private Long situacaoLegal;

    /**
     * The due-date bounds bind the same way as dataReferencia, and a value in another format fails
     * binding.
     */
    @DateTimeFormat(iso = DateTimeFormat.ISO.DATE)
    private LocalDate dataVencimentoInicial;

    @DateTimeFormat(iso = DateTimeFormat.ISO.DATE)
    private LocalDate dataVencimentoFinal;
}
