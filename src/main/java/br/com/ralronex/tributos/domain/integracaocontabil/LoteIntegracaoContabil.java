/*
 * Represents an accounting integration lot for an entity and fiscal year. It holds its items, an
 * optional bank account and an optional link to the payment lot that shares its entidade,
 * exercicio and lote values. toDTO flattens these into a LoteIntegracaoContabilDTO, adds totals
 * computed from the items, and fills the account and payment fields only when those relations
 * exist. The items are saved and deleted with the lot.
 */
package br.com.ralronex.tributos.domain.integracaocontabil;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.metamodel.annotation.MetaModelIgnore;
import br.com.ralronex.tributos.domain.ContaBancaria;
import br.com.ralronex.tributos.domain.pagamento.PagamentoLote;
import br.com.ralronex.tributos.dto.integracaocontabil.IntegracaoContabilPayload;
import br.com.ralronex.tributos.dto.integracaocontabil.LoteIntegracaoContabilDTO;
import br.com.ralronex.tributos.dto.integracaocontabil.SituacaoIntegracaoContabil;
import br.com.ralronex.tributos.dto.integracaocontabil.TipoMovimento;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Entity
@Table(name = "loteintegracaocontabil")
@Getter
@Setter
@EqualsAndHashCode(of = "id")
@ToString
public class LoteIntegracaoContabil implements EloEntity<Long> {

    @Id
    @EloSequence(sequenceName = "seq_loteintegracaocontabil")
    private Long id;
    @Enumerated(EnumType.STRING)
    private SituacaoIntegracaoContabil situacaoIntegracaoContabil;
    private LocalDate dataLote;
    @Enumerated(EnumType.STRING)
    private TipoMovimento tipoLote;
    @NotNull
    private Long entidade;
    @NotNull
    private Long exercicio;
    private Long lote;


    /**
     * The payment lot is matched on the three columns entidade, exercicio and lote, which this
     * entity already writes through its own fields. Because the join columns are read-only, change
     * the link by setting those fields, not this reference. For example, entidade 1, exercicio 10
     * and lote 7 point to the payment lot with those same three values.
     */
    @MetaModelIgnore
    @JsonIgnore
    @OneToOne(fetch = FetchType.LAZY)
    @JoinColumns({
            @JoinColumn(name = "entidade", referencedColumnName = "entidade", insertable = false, updatable = false),
            @JoinColumn(name = "exercicio", referencedColumnName = "exercicio", insertable = false, updatable = false),
            @JoinColumn(name = "lote", referencedColumnName = "lote", insertable = false, updatable = false)
    })
    private PagamentoLote pagamentoLote;

    /**
     * This relation is optional, and toDTO copies account data only when it is set. JPA's default
     * eager fetch for many-to-one applies here.
     */
    @ManyToOne
    @MetaModelIgnore
    @JsonIgnore
    @JoinColumn(name = "idcontabancaria", referencedColumnName = "id")
    private ContaBancaria contaBancaria;

    /**
     * Items point to the lot through their idlote column, which is fixed once written. Removing an
     * item from this list deletes it.
     */
    @OneToMany(cascade = CascadeType.ALL, orphanRemoval = true, fetch = FetchType.LAZY)
    @JoinColumn(name = "idlote", updatable = false, nullable = false)
    private List<LoteItemIntegracaoContabil> loteItens = new ArrayList<>();


    /**
     * The totals are recomputed from the items on every call. The lot number shown comes from the
     * payment lot's own id rather than from this entity's lote field.
     */
    public LoteIntegracaoContabilDTO toDTO() {
        LoteIntegracaoContabilDTO loteIntegracaoContabilDTO = new LoteIntegracaoContabilDTO();
        loteIntegracaoContabilDTO.setId(this.getId());
        loteIntegracaoContabilDTO.setData(this.getDataLote());
        loteIntegracaoContabilDTO.setEntidade(this.getEntidade());
        loteIntegracaoContabilDTO.setExercicio(this.getExercicio());
        loteIntegracaoContabilDTO.setSituacaoIntegracaoContabil(this.situacaoIntegracaoContabil);
        loteIntegracaoContabilDTO.setTipoLote(this.tipoLote);
        loteIntegracaoContabilDTO.setValor(getTotalValor());
        loteIntegracaoContabilDTO.setValorDeducao(getTotalValorDeducao());

        if (Objects.nonNull(this.getContaBancaria())) {
            loteIntegracaoContabilDTO.setContaBancaria(this.getContaBancaria().getLocalContabil());
            loteIntegracaoContabilDTO.setConta(this.getContaBancaria().getConta());
            loteIntegracaoContabilDTO.setContaDescricao(this.getContaBancaria().getDescricao());
        }

        if (Objects.nonNull(this.getPagamentoLote())) {
            loteIntegracaoContabilDTO.setNumero(this.getPagamentoLote().getId().getLote());
            loteIntegracaoContabilDTO.setDescricao(this.getPagamentoLote().getNomeArquivo());

            // The payment type may be null, in which case tipoPagamento stays unset.
            Optional.ofNullable(this.getPagamentoLote().getTipo())
                    .ifPresent(tipo -> loteIntegracaoContabilDTO.setTipoPagamento(tipo.getDescricao()));
        }

        return loteIntegracaoContabilDTO;
    }

    /**
     * True only when a payment lot is linked and the situation is neither
     * AGUARDANDO_CONTABILIZACAO nor ESTORNADO_CONTABILIDADE. A null situation counts as
     * integrated, because equals against null returns false. So a lot with a payment link and no
     * situation gives true, and a lot without a payment link always gives false.
     */
    public boolean getPagamentoIntegradoContabilidade() {
        return Objects.nonNull(this.getPagamentoLote())
                && !SituacaoIntegracaoContabil.AGUARDANDO_CONTABILIZACAO.equals(this.getSituacaoIntegracaoContabil())
                && !SituacaoIntegracaoContabil.ESTORNADO_CONTABILIDADE.equals(this.getSituacaoIntegracaoContabil());
    }

    /**
     * Null item values are skipped rather than causing a failure, and an empty list gives zero.
     * For example, items worth 10.00, null and 5.50 total 15.50.
     */
    @JsonIgnore
    private BigDecimal getTotalValor() {
        return this.loteItens
                .stream()
                .map(LoteItemIntegracaoContabil::getValorTributo)
                .filter(Objects::nonNull)
                .reduce(BigDecimal.ZERO, BigDecimal::add);
    }

    /**
     * Applies the same rule as getTotalValor to each item's deduction value.
     */
    @JsonIgnore
    private BigDecimal getTotalValorDeducao() {
        return this.loteItens
                .stream()
                .map(LoteItemIntegracaoContabil::getValorDeducao)
                .filter(Objects::nonNull)
                .reduce(BigDecimal.ZERO, BigDecimal::add);
    }

    /**
     * Only the id and situation go into the payload; the other fields and the items are left out.
     */
    public IntegracaoContabilPayload toPayload() {
        IntegracaoContabilPayload payload = new IntegracaoContabilPayload();
        payload.setId(this.getId());
        payload.setSituacao(this.getSituacaoIntegracaoContabil());
        return payload;
    }
}
