/*
 * Persistent entity for one item of an accounting-integration batch, stored in table
 * loteitemintegracaocontabil. The static factory `of` builds an item from a payment batch item DTO
 * plus values passed in separately: the classification text, the tax and deduction amounts and the
 * deduction operation type. Identifiers come from the DTO, while the amounts are stored exactly as
 * the caller passes them. Lombok @Data supplies the setters that the factory uses.
 */
package br.com.ralronex.tributos.domain.integracaocontabil;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.tributos.domain.TipoOperacaoTce;
import br.com.ralronex.tributos.dto.ClassificacaoTributo;
import br.com.ralronex.tributos.dto.integracaocontabil.LoteItemPagamentoIntegracaoContabilDTO;

import java.math.BigDecimal;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.Data;

@Data
@Table(name = "loteitemintegracaocontabil")
@Entity
public class LoteItemIntegracaoContabil implements EloEntity<Long> {

    @Id
    @EloSequence(sequenceName = "seq_loteitemintegracaocontabil", applyOnMerge = true)
    private Long id;
    private Long idDebito;
    private Long pessoa;
    private Long idTributo;
    private Long situacaoLegal;
    private Long idMotivoDeducao;
    private ClassificacaoTributo classificacaoTributo;
    private BigDecimal valorTributo;
    private BigDecimal valorDeducao;

    /**
     * The join matches idtipooperacaodeducao against the idtipooperacaotce column of
     * TipoOperacaoTce.
     */
    @ManyToOne
    @JoinColumn(name = "idtipooperacaodeducao", referencedColumnName = "idtipooperacaotce")
    private TipoOperacaoTce tipoOperacaoDeducao;

    /**
     * The classification arrives as a String and is converted to the ClassificacaoTributo enum.
     * The amounts are not derived from the DTO, so callers must compute them before calling.
     */
    public static LoteItemIntegracaoContabil of(final LoteItemPagamentoIntegracaoContabilDTO item,
                                                final String classificacaoTributo,
                                                final BigDecimal valorTributo,
                                                final BigDecimal valorDeducao,
                                                final TipoOperacaoTce tipoOperacaoDeducao) {
        final LoteItemIntegracaoContabil loteItemIntegracaoContabil = new LoteItemIntegracaoContabil();
        loteItemIntegracaoContabil.setIdDebito(item.getIdDebito());
        loteItemIntegracaoContabil.setPessoa(item.getPessoa());
        loteItemIntegracaoContabil.setIdTributo(item.getIdTributo());
        loteItemIntegracaoContabil.setClassificacaoTributo(ClassificacaoTributo.fromValue(classificacaoTributo));
        loteItemIntegracaoContabil.setSituacaoLegal(item.getSituacaoLegal());
        loteItemIntegracaoContabil.setIdMotivoDeducao(item.getIdMotivoDeducao());
        loteItemIntegracaoContabil.setTipoOperacaoDeducao(tipoOperacaoDeducao);
        loteItemIntegracaoContabil.setValorTributo(valorTributo);
        loteItemIntegracaoContabil.setValorDeducao(valorDeducao);

        return loteItemIntegracaoContabil;
    }
}
