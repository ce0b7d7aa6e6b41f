/*
 * Carries a financial integration lot: its header (day, entidade, exercício, situation, kind,
 * number), amounts, target bank account with its conta text, and the items that make it up. valor
 * and valorDeducao are the lot's totals held beside the items and are not computed from them here.
 */
package br.com.ralronex.tributos.dto.integracaocontabil;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.List;

import lombok.Data;

/**
 * A financial integration lot as the accounting side reads it. contaBancaria is the bank account's
 * local contábil.
 */
@Data
public class LoteIntegracaoContabilDTO {

    private Long id;
    private LocalDate data;
    private Long entidade;
    private Long exercicio;
    private SituacaoIntegracaoContabil situacaoIntegracaoContabil;
    private TipoMovimento tipoLote;
    private BigDecimal valor;
    private BigDecimal valorDeducao;
    private Long contaBancaria;
    private String conta;
    private String contaDescricao;
    private Long numero;
    private String descricao;
    private String tipoPagamento;
    private List<LoteItemIntegracaoContabilDTO> itens;
}
