/*
 * Carries one item of a patrimonial integration and builds the key under which equal items are
 * summed.
 */
package br.com.ralronex.tributos.dto.integracaocontabil;

import br.com.ralronex.tributos.dto.ClassificacaoTributo;
import br.com.ralronex.tributos.dto.SituacaoLegal;

import java.math.BigDecimal;

import lombok.Data;

@Data
public class ItemIntegracaoPatrimonialContabilidadeDTO {

    private TipoMovimentoPatrimonial tipoMovimento;
    private Long tipoOperacaoDeducao;
    private String tributo;
    private String descricaoTributo;
    private ClassificacaoTributo classificacaoTributo;
    private SituacaoLegal situacaoLegal;
    private BigDecimal valor;

    /**
     * Items with the same movement, tributo, classification, legal situation and deduction operation
     * share a key; the valor is not part of it.
     */
    public String buildGroupKey() {
        // Fields go in via %s, so enums show by toString and nulls as the word null; e.g.
        // PARCELAMENTO with tributo 101 and the rest null gives PARCELAMENTO-101-null-null-null.
        return String.format("%s-%s-%s-%s-%s", tipoMovimento, tributo, classificacaoTributo, situacaoLegal,
                tipoOperacaoDeducao);
    }
}
