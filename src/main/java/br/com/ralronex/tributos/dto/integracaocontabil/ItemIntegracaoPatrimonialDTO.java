/*
 * Carries one asset movement row with raw codes (text classification, numeric legal situation),
 * plus the debit, deduction kind, entidade and day it came from.
 * toItemIntegracaoPatrimonialAgrupador extracts the entidade and day, so rows can be grouped into
 * one integration per pair.
 */
package br.com.ralronex.tributos.dto.integracaocontabil;

import java.math.BigDecimal;
import java.time.LocalDate;

import lombok.Data;

/**
 * One asset movement read for the patrimonial integration. classificacaoTributo is the one-letter
 * code of ClassificacaoTributo and situacaoLegal the code of SituacaoLegal.
 */
@Data
public class ItemIntegracaoPatrimonialDTO {

    private TipoMovimentoPatrimonial tipoMovimento;
    private Long tipoOperacaoDeducao;
    private String tributo;
    private String descricaoTributo;
    private String classificacaoTributo;
    private Long situacaoLegal;
    private BigDecimal valor;
    private Long idDebito;
    private Long tipoDeducao;
    private Long entidade;
    private LocalDate dataMovimentacao;

    /**
     * The key of the integration the movement goes into: its entidade and day.
     */
    public ItemIntegracaoPatrimonialAgrupadorDTO toItemIntegracaoPatrimonialAgrupador() {
        // Two rows with the same entidade and day give equal keys and land in the same
        // integration.
        return new ItemIntegracaoPatrimonialAgrupadorDTO(entidade, dataMovimentacao);
    }
}
