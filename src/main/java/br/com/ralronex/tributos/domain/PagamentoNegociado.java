/*
 * Maps a negotiated payment to table TRIBPGTONEGOCIADO, with its value, bank account, cancellation
 * data, generated Pagamento, stored filter values and two child lists of origin and new debits.
 * Every persistence operation on this entity cascades to both lists. to() builds a
 * PagamentoNegociadoDTO from non-null fields and reduces the new debits to the first open one.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.tributos.dto.PagamentoNegociadoDTO;
import br.com.ralronex.tributos.dto.PagamentoNegociadoDebitoDTO;
import br.com.ralronex.tributos.dto.PagamentoNegociadoSituacaoEnum;

import java.io.Serializable;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Entity
@Table(name = "TRIBPGTONEGOCIADO")
@NoArgsConstructor
@Getter
@Setter
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
@ToString(onlyExplicitlyIncluded = true)
public class PagamentoNegociado implements EloEntity<Long>, Serializable {

    /**
     * Only the id is used by equals, hashCode and toString, so two unsaved instances with null ids
     * compare equal, and the hash changes once an id is assigned.
     */
    @Id
    @Column(name = "pgtonegociado")
    @EloSequence(applyOnMerge = true, sequenceName = "s05pgtonegociado")
    @EqualsAndHashCode.Include
    @ToString.Include
    private Long id;

    private String observacao;

    /**
     * Starts at zero so a new negotiation carries a value; after setValorNegociado(null), to()
     * skips it and the DTO keeps its own default.
     */
    private BigDecimal valorNegociado = BigDecimal.ZERO;

    @ManyToOne
    @JoinColumn(name = "contaBancaria", referencedColumnName = "id")
    private ContaBancaria contaBancaria;

    private LocalDate dataCredito;

    /**
     * Holds a PagamentoNegociadoSituacaoEnum; to() sends only its getDescricao() text to the DTO's
     * situacao.
     */
    private PagamentoNegociadoSituacaoEnum cancelado;

    /**
     * Joined lazily on Pagamento's three-part key (entidade, exercicioPagamento, pagamento); to()
     * never reads it.
     */
    @OneToOne(fetch = FetchType.LAZY)
    @JoinColumns({
            @JoinColumn(name = "entidadePagamentoGerado", referencedColumnName = "entidade"),
            @JoinColumn(name = "exercicioPagamentoGerado", referencedColumnName = "exercicioPagamento"),
            @JoinColumn(name = "pagamentoGerado", referencedColumnName = "pagamento")
    })
    private Pagamento pagamentoGerado;

    /**
     * Of the stored filter values, only this one and tipoCadastrofiltro reach the DTO, as
     * cadastroGeral and tipoCadastro.
     */
    private String cadastroGeralfiltro;

    private String tipoCadastrofiltro;

    private String exercicioFiltro;

    private String guiaRecolhimentoFiltro;

    private String subDividaFiltro;

    private String parcelaFiltro;

    private String creditoFiltro;

    private Long cda;

    private Long exercicioCDA;

    private Long situacaoLegal;

    private Long motivoDesconto;

    private LocalDate dataReferencia;

    private LocalDate venctoInicial;

    private LocalDate venctoFinal;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "convenio", referencedColumnName = "convenio")
    private Convenio convenio;

    private LocalDate dataNegociacao;

    private String usuario;

    private String usuarioCancelamento;

    private LocalDate dataCancelamento;

    private String motivoCancelamento;

    private BigDecimal valorDebitoBaixado;

    private BigDecimal valorDebitoNovo;

    /**
     * The child owns the link through its pagamentoNegociado field; with orphanRemoval, an entry
     * removed from this list is deleted at flush.
     */
    @OneToMany(cascade = CascadeType.ALL, fetch = FetchType.LAZY, mappedBy = "pagamentoNegociado", orphanRemoval = true)
    private List<PagamentoNegociadoDebOrigem> debitosOrigem = new ArrayList<>();

    /**
     * The join column pgtonegociado lives on the new-debit table, under the same name as
     * PagamentoNegociadoDebNovo's plain pgtonegociado field; without orphanRemoval, a removed
     * entry is not deleted as an orphan.
     */
    @OneToMany(cascade = CascadeType.ALL, fetch = FetchType.LAZY)
    @JoinColumn(name = "pgtonegociado", referencedColumnName = "pgtonegociado")
    private List<PagamentoNegociadoDebNovo> debitosNovos = new ArrayList<>();

    /**
     * Reads both lazy lists, so it needs an open persistence context or lists that are already
     * loaded.
     */
    public PagamentoNegociadoDTO to() {

        var dto = new PagamentoNegociadoDTO();

        Optional.ofNullable(id).ifPresent(dto::setId);
        Optional.ofNullable(dataNegociacao).ifPresent(dto::setDataNegociacao);
        Optional.ofNullable(cadastroGeralfiltro).ifPresent(dto::setCadastroGeral);
        Optional.ofNullable(tipoCadastrofiltro).ifPresent(dto::setTipoCadastro);
        Optional.ofNullable(valorNegociado).ifPresent(dto::setValorNegociacao);
        Optional.ofNullable(observacao).ifPresent(dto::setObservacao);
        Optional.ofNullable(cancelado).map(PagamentoNegociadoSituacaoEnum::getDescricao).ifPresent(dto::setSituacao);

        // Each origin debit is converted with fromOrigem in list order; an empty list gives an
        // empty DTO list.
        List<PagamentoNegociadoDebitoDTO> debitosOrigem = this.debitosOrigem.stream()
                .map(PagamentoNegociadoDebitoDTO::fromOrigem)
                .collect(Collectors.toList());
        // Ends with zero or one element: for three new debits where only the second and third are
        // ABERTO, it holds just the second, converted with from rather than fromOrigem.
        List<PagamentoNegociadoDebitoDTO> debitosNovos = new ArrayList<>();

        // only the open new debit is exposed
        if (this.debitosNovos.size() > 0) {
            // If no entry is ABERTO, nothing is added. Only the first open entry is kept.
            this.debitosNovos.stream().filter(element -> SituacaoPagNegociadoNovo.ABERTO.equals(element.getSituacao())).findFirst()
                    .ifPresent(debitoAberto -> debitosNovos.add(PagamentoNegociadoDebitoDTO.from(debitoAberto)));
        }

        dto.setDebitosOrigem(debitosOrigem);
        dto.setDebitosNovos(debitosNovos);

        return dto;
    }

}
