/*
 * Carries a sum row of lot items keyed by raw codes rather than enums; valorTributo and
 * valorDeducao are the sums for that key, with the tributo's description beside its code.
 */
package br.com.ralronex.tributos.dto.integracaocontabil;

import java.math.BigDecimal;

import lombok.Data;

/**
 * The items of a financial integration lot summed per tributo, classification (one-letter code),
 * legal situation (code) and deduction operation type.
 */
@Data
public class LoteItemIntegracaoContabilAgrupadoDTO {

    private String tributo;
    private String descricaoTributo;
    private String classificacaoTributo;
    private Long situacaoLegal;
    private Long tipoOperacaoDeducao;
    private BigDecimal valorTributo;
    private BigDecimal valorDeducao;
}
