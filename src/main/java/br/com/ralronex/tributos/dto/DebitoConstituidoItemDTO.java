/*
 * Holds one constituted debit's key, tributo, correction form, legal situation, parcelling flag
 * and dates, plus principal, juros, multa, correção and net amounts at the query's reference date.
 */
package br.com.ralronex.tributos.dto;

import java.math.BigDecimal;
import java.time.LocalDate;

import lombok.Data;

/**
 * A constituted debit found by a debit query (ConsultaDebito), with its values at the reference
 * date.
 */
@Data
public class DebitoConstituidoItemDTO {

    private Long idDebito;

    private Long entidade;

    private Long exercicio;

    private Long tipoCadastro;

    private Long cadastroGeral;

    private Long divida;

    private Long parcela;

    private String tributo;

    private Long formaCorrecao;

    /**
     * Kept as the integer code, not the SituacaoLegal enum.
     */
    private Integer situacaoLegal;

    private Boolean parcelado;

    private LocalDate dataLancamento;

    private LocalDate dataPrimeiraParcela;

    private LocalDate dataVencimento;

    private BigDecimal valor;

    private BigDecimal valorJuros;

    private BigDecimal valorMulta;

    private BigDecimal valorCorrecao;

    private BigDecimal valorLiquido;
}
