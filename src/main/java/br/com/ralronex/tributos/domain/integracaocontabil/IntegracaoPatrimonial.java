/*
 * Holds one patrimonial integration record for an entity and fiscal year, and owns a list of items
 * that are saved and deleted along with it. getValorTotal sums the items' values. toPayload
 * exposes only the id and situation. toDto copies the header fields and converts each item through
 * ItemIntegracaoPatrimonial.toDto. The item list is lazily loaded, so the total and the DTO
 * conversion read it on first access.
 */
package br.com.ralronex.tributos.domain.integracaocontabil;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.metamodel.annotation.MetaModelIgnore;
import br.com.ralronex.tributos.dto.integracaocontabil.IntegracaoPatrimonialContabilidadeDTO;
import br.com.ralronex.tributos.dto.integracaocontabil.IntegracaoPatrimonialPayload;
import br.com.ralronex.tributos.dto.integracaocontabil.ItemIntegracaoPatrimonialContabilidadeDTO;
import br.com.ralronex.tributos.dto.integracaocontabil.SituacaoIntegracaoContabil;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Entity
@Table(name = "integracaopatrimonial")
@Getter
@Setter
@EqualsAndHashCode(of = "id")
@ToString
public class IntegracaoPatrimonial implements EloEntity<Long> {

    @Id
    @EloSequence(sequenceName = "seq_integracaopatrimonial")
    private Long id;
    @NotNull
    private Long entidade;
    @NotNull
    private Long exercicio;
    private LocalDate dataMovimento;
    @Enumerated(EnumType.STRING)
    private SituacaoIntegracaoContabil situacaoIntegracaoPatrimonial;

    /**
     * The foreign key lives in the item table as idintegracaopatrimonial and is not updatable, so
     * reassigning an item does not move it to another record. orphanRemoval deletes any item
     * removed from this list, and the list is hidden from JSON and the metamodel.
     */
    @JsonIgnore
    @MetaModelIgnore
    @OneToMany(cascade = CascadeType.ALL, orphanRemoval = true, fetch = FetchType.LAZY)
    @JoinColumn(name = "idintegracaopatrimonial", updatable = false, nullable = false)
    private List<ItemIntegracaoPatrimonial> itens = new ArrayList<>();

    /**
     * Starts from zero, so a record with no items totals 0. Each item must have a non-null valor,
     * because no null filter runs before BigDecimal.add.
     */
    public BigDecimal getValorTotal() {
        return itens.stream()
                .map(ItemIntegracaoPatrimonial::getValor)
                .reduce(BigDecimal.ZERO, BigDecimal::add);
    }

    public IntegracaoPatrimonialPayload toPayload() {
        IntegracaoPatrimonialPayload payload = new IntegracaoPatrimonialPayload();
        payload.setId(this.getId());
        payload.setSituacao(this.getSituacaoIntegracaoPatrimonial());
        return payload;
    }

    public IntegracaoPatrimonialContabilidadeDTO toDto() {
        IntegracaoPatrimonialContabilidadeDTO dto = new IntegracaoPatrimonialContabilidadeDTO();

        dto.setId(this.id);
        dto.setEntidade(this.entidade);
        dto.setExercicio(this.exercicio);
        dto.setDataMovimento(this.dataMovimento);
        dto.setSituacaoIntegracaoPatrimonial(this.situacaoIntegracaoPatrimonial);
        // Grouping by buildGroupKey and then flattening keeps every item and merges no values; it
        // only places items with equal keys next to each other. With keys A, B, A the result holds
        // the two A items together and the B item, in an order set by the map.
        List<ItemIntegracaoPatrimonialContabilidadeDTO> itensAgrupados = this.itens.stream()
                .map(ItemIntegracaoPatrimonial::toDto)
                .collect(Collectors.groupingBy(ItemIntegracaoPatrimonialContabilidadeDTO::buildGroupKey))
                .values()
                .stream()
                .flatMap(Collection::stream)
                .collect(Collectors.toList());

        dto.setItens(itensAgrupados);

        return dto;
    }

}
