/*
 * Uses the same key fields as the grouped item row, but typed: classification and legal situation
 * as enums, plus the movement kind. The tributo amount and the deduction amount are kept apart.
 */
package br.com.ralronex.tributos.dto.integracaocontabil;

import br.com.ralronex.tributos.dto.ClassificacaoTributo;
import br.com.ralronex.tributos.dto.SituacaoLegal;

import java.math.BigDecimal;

import lombok.Data;

/**
 * One line of a financial integration lot as the accounting side reads it: a tributo's part in one
 * legal situation, with the deduction granted on it (tipoOperacaoDeducao is the id of the TCE
 * operation type, when there is one).
 */
@Data
public class LoteItemIntegracaoContabilDTO {

    private String tributo;
    private String descricaoTributo;
    private ClassificacaoTributo classificacao;
    private SituacaoLegal situacaoLegal;
    private TipoMovimento tipoMovimento;
    private BigDecimal valorTributo;
    private Long tipoOperacaoDeducao;
    private BigDecimal valorDeducao;
}
