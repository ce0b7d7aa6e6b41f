/*
 * Stores one line of a patrimonial integration and converts it to and from two DTO types. from
 * builds a new, unsaved item from an incoming ItemIntegracaoPatrimonialDTO and turns the
 * classification and legal-situation codes into their enums. toDto produces the accounting-side
 * DTO that IntegracaoPatrimonial.toDto then groups. The id is left for the sequence to assign.
 */
package br.com.ralronex.tributos.domain.integracaocontabil;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.tributos.dto.ClassificacaoTributo;
import br.com.ralronex.tributos.dto.SituacaoLegal;
import br.com.ralronex.tributos.dto.integracaocontabil.ItemIntegracaoPatrimonialContabilidadeDTO;
import br.com.ralronex.tributos.dto.integracaocontabil.ItemIntegracaoPatrimonialDTO;
import br.com.ralronex.tributos.dto.integracaocontabil.TipoMovimentoPatrimonial;

import java.math.BigDecimal;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Entity
@Table(name = "itemintegracaopatrimonial")
@Getter
@Setter
@EqualsAndHashCode(of = "id")
@ToString
public class ItemIntegracaoPatrimonial implements EloEntity<Long> {

    @Id
    @EloSequence(applyOnMerge = true, sequenceName = "seq_itemintegracaopatrimonial")
    private Long id;
    @Enumerated(EnumType.STRING)
    private TipoMovimentoPatrimonial tipoMovimento;
    private Long tipoOperacaoDeducao;
    private String tributo;
    private String descricaoTributo;
    private ClassificacaoTributo classificacaoTributo;
    private SituacaoLegal situacaoLegal;
    private BigDecimal valor;
    private Long idDebito;
    private Long tipoDeducao;

    /**
     * No id is set, so the result is always a new entity. The DTO's situacaoLegal must be
     * non-null, because intValue() is called on it. The classification is passed to
     * ClassificacaoTributo.fromValue as received.
     */
    public static ItemIntegracaoPatrimonial from(ItemIntegracaoPatrimonialDTO dto) {
        ItemIntegracaoPatrimonial entity = new ItemIntegracaoPatrimonial();

        entity.setTipoMovimento(dto.getTipoMovimento());
        entity.setTipoOperacaoDeducao(dto.getTipoOperacaoDeducao());
        entity.setTributo(dto.getTributo());
        entity.setDescricaoTributo(dto.getDescricaoTributo());
        entity.setClassificacaoTributo(ClassificacaoTributo.fromValue(dto.getClassificacaoTributo()));
        entity.setSituacaoLegal(SituacaoLegal.fromValue(dto.getSituacaoLegal().intValue()));
        entity.setValor(dto.getValor());
        entity.setIdDebito(dto.getIdDebito());
        entity.setTipoDeducao(dto.getTipoDeducao());

        return entity;
    }

    /**
     * Copies seven fields only. The id, idDebito and tipoDeducao are not carried into the
     * accounting DTO, so nothing reading that DTO can see them.
     */
    public ItemIntegracaoPatrimonialContabilidadeDTO toDto() {
        ItemIntegracaoPatrimonialContabilidadeDTO dto = new ItemIntegracaoPatrimonialContabilidadeDTO();

        dto.setTipoMovimento(this.tipoMovimento);
        dto.setTipoOperacaoDeducao(this.tipoOperacaoDeducao);
        dto.setTributo(this.tributo);
        dto.setDescricaoTributo(this.descricaoTributo);
        dto.setClassificacaoTributo(this.classificacaoTributo);
        dto.setSituacaoLegal(this.situacaoLegal);
        dto.setValor(this.valor);

        return dto;
    }
}
