/*
 * Carries one paid tributo row as read for building a lot. It holds the debit, payer, tributo,
 * legal situation, deduction reason and operation, and account. Then comes each part's amount
 * (principal, interest, fine, correction) beside the discount granted on that same part.
 */
package br.com.ralronex.tributos.dto.integracaocontabil;

import java.math.BigDecimal;

import lombok.Data;

/**
 * One paid (or reversed) tributo read for a financial integration lot. classificacaoTributo is the
 * one-letter code of ClassificacaoTributo; idContaContabil is the id of the bank account the lot
 * goes to.
 */
@Data
public class LoteItemPagamentoIntegracaoContabilDTO {

    private Long idDebito;
    private Long pessoa;
    private Long idTributo;
    private Long situacaoLegal;
    private Long idMotivoDeducao;
    private Long idContaContabil;
    private Long idTipoOperacaoDeducao;
    private String classificacaoTributo;
    private BigDecimal valorPrincipal;
    private BigDecimal valorDescontoTributo;
    private BigDecimal valorJuros;
    private BigDecimal valorDescontoJuros;
    private BigDecimal valorMulta;
    private BigDecimal valorDescontoMulta;
    private BigDecimal valorCorrecao;
    private BigDecimal valorDescontoCorrecao;
}
