/*
 * Maps each original DebitoParcela covered by a PagamentoNegociado, with its amounts, due date,
 * operacao and Parcelamento link. The key is the DebitoParcela itself, so each parcela appears in
 * at most one row of the table.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.tributos.domain.parcelamento.Parcelamento;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.math.BigDecimal;
import java.time.LocalDate;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Entity
@Table(name = "TRIBPGTONEGOCIADODEBITOORIGEM")
@Getter
@Setter
@ToString(of = "id")
@EqualsAndHashCode(of = "id")
public class PagamentoNegociadoDebOrigem implements EloEntity<PagNegDebOrigemId>, Serializable {

    @EmbeddedId
    private PagNegDebOrigemId id;

    /**
     * Loaded lazily and kept out of JSON. The join uses only column pgtonegociado.
     */
    @JsonIgnore
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "pgtonegociado", referencedColumnName = "pgtonegociado")
    private PagamentoNegociado pagamentoNegociado;

    private String operacao;

    private LocalDate dataVencimento;

    /**
     * These amounts have no defaults and may be null, unlike the zero-initialized amounts in
     * PagamentoDebito.
     */
    private BigDecimal valor;

    private BigDecimal juros;

    private BigDecimal multa;

    private BigDecimal correcao;

    private BigDecimal valorTotal;

    private BigDecimal totalDebito;

    private Boolean reparcelado;

    @ManyToOne
    @JoinColumn(name = "idparcelamento")
    private Parcelamento parcelamento;
}
