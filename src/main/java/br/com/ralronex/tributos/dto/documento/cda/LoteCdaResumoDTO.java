/*
 * Read-only summary of one CDA lot. It holds the situation, simulation date and user, the counts
 * of certificates, generated certificates, debts and taxpayers (valid and invalid), and the
 * principal, multa, juros, correção and total amounts; accessors come from Lombok.
 */
package br.com.ralronex.tributos.dto.documento.cda;

import br.com.ralronex.tributos.domain.documento.cda.SituacaoLoteCda;

import java.math.BigDecimal;
import java.time.LocalDate;

import lombok.Data;

/**
 * Summary of a CDA lot: its state, how many certificates, debts and people it holds, and the sum
 * of their values.
 */
@Data
public class LoteCdaResumoDTO {

    private Long id;

    private SituacaoLoteCda situacao;

    private LocalDate dataSimulacao;

    private String usuario;

    private Long quantidadeCertidoes;

    private Long quantidadeCertidoesGeradas;

    private Long quantidadeDebitos;

    private Long quantidadeContribuintes;

    private Long quantidadeContribuintesInvalidos;

    private BigDecimal valor;

    private BigDecimal valorMulta;

    private BigDecimal valorJuros;

    private BigDecimal valorCorrecao;

    private BigDecimal valorTotal;
}
