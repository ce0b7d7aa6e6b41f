/*
 * JPA entity of table TRIBCANCELAMENTODEBITOITEM: one cancelled installment tributo within a
 * cancellation. It holds the cancelled principal, interest, fine and correction amounts, the legal
 * situation, the discount reason and a process reference.
 */
package br.com.ralronex.tributos.domain.cancelamento;

import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.tributos.domain.MotivoDeducao;
import br.com.ralronex.tributos.dto.SituacaoLegal;

import java.io.Serializable;
import java.math.BigDecimal;
import java.time.LocalDate;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Entity
@Table(name = "TRIBCANCELAMENTODEBITOITEM")
@Getter
@Setter
@ToString(of = "id")
@EqualsAndHashCode(of = "id")
public class CancelamentoDebitoItem implements EloEntity<CancelamentoDebitoItemPk>, Serializable {

    @EmbeddedId
    private CancelamentoDebitoItemPk id;

    private BigDecimal valor;

    private BigDecimal valorJuros;

    private BigDecimal valorMulta;

    private BigDecimal valorCorrecao;

    private SituacaoLegal situacaoLegal;

    /**
     * Column motivodesconto, although the Java type is MotivoDeducao.
     */
    @ManyToOne
    @JoinColumn(name = "motivodesconto")
    private MotivoDeducao motivoDesconto;

    /**
     * Defaults to false for a new item. The dataEstorno, usuarioEstorno and programaEstorno fields
     * describe the reversal when this is true.
     */
    private Boolean estornado = Boolean.FALSE;

    private LocalDate dataEstorno;

    private String usuarioEstorno;

    private String programaEstorno;

    private Long idProcesso;

    private Long exercicioProcesso;

    private String observacao;
}
