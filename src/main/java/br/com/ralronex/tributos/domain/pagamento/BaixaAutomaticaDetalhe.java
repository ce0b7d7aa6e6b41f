/*
 * Persists one line of an automatic write-off lot: the raw return-file text, the boleto and
 * payment it matched, bank and convênio data, dates, the split of the paid amount, and audit
 * fields for discounts, underpayment authorisations and edits. The setMensagem methods record the
 * outcome text, and two of them also store the amount over or under. The verificaSituacao methods
 * guard the next step by throwing EloValidationException when the line's classification forbids
 * it. The embedded id holds the lot key plus the file sequence, so the lot association reuses
 * those columns.
 */
package br.com.ralronex.tributos.domain.pagamento;

import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.domain.Banco;
import br.com.ralronex.tributos.domain.Bloqueto;
import br.com.ralronex.tributos.domain.ContaBancaria;
import br.com.ralronex.tributos.domain.Convenio;
import br.com.ralronex.tributos.domain.MotivoDeducao;
import br.com.ralronex.tributos.domain.Pagamento;
import br.com.ralronex.tributos.domain.TipoOperacaoDebito;
import br.com.ralronex.tributos.domain.tipomensagem.ClassificacaoTipoMensagem;
import br.com.ralronex.tributos.domain.tipomensagem.TipoMensagem;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.math.BigDecimal;
import java.time.LocalDate;

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * One line of a payment lot. The lot columns belong to the id, so pagamentoLote only reads them.
 */
@Entity
@Table(name = "TRIBBAIXAAUTOMATICADETALHE")
@Getter
@Setter
@EqualsAndHashCode(of = "id")
@ToString(of = "id")
public class BaixaAutomaticaDetalhe implements EloEntity<BaixaAutomaticaDetalheId>, Serializable {

    @EmbeddedId
    private BaixaAutomaticaDetalheId id;

    /**
     * The flags are needed because entidade, exercicio and lote are already written through id,
     * and Hibernate rejects a column mapped twice as writable. Setting pagamentoLote changes no
     * column; to move a line, change its id.
     */
    @JsonIgnore
    @ManyToOne
    @JoinColumns({
            @JoinColumn(name = "entidade", referencedColumnName = "entidade", insertable = false, updatable = false),
            @JoinColumn(name = "exercicio", referencedColumnName = "exercicio", insertable = false, updatable = false),
            @JoinColumn(name = "lote", referencedColumnName = "lote", insertable = false, updatable = false)})
    private PagamentoLote pagamentoLote;

    /**
     * The raw line(s) of the return file; Super Simples lines are longer than 478 characters.
     */
    @Column(columnDefinition = "text")
    private String detalhe;

    private String nossoNumero;

    private String nossoNumeroAntigo;

    @ManyToOne
    @JoinColumn(name = "idbloqueto")
    private Bloqueto boleto;

    /**
     * The payment's key is stored in its own columns (entidadePagamento, exercicioPagamento,
     * pagamento), separate from the lot's entidade column in the id.
     */
    @ManyToOne
    @JoinColumns({
            @JoinColumn(name = "entidadePagamento", referencedColumnName = "entidade"),
            @JoinColumn(name = "exercicioPagamento", referencedColumnName = "exercicioPagamento"),
            @JoinColumn(name = "pagamento", referencedColumnName = "pagamento")})
    private Pagamento pagamento;

    /**
     * Both verifica methods read this field, so it must be set before either is called.
     */
    private ClassificacaoTipoMensagem situacao;

    @ManyToOne
    @JoinColumn(name = "tipomensagem")
    private TipoMensagem tipoMensagem;

    private String mensagem;

    @ManyToOne
    @JoinColumn(name = "motivodesconto")
    private MotivoDeducao motivoDeducao;

    @ManyToOne
    @JoinColumn(name = "idconvenio")
    private Convenio convenio;

    @ManyToOne
    @JoinColumn(name = "idcontabancaria")
    private ContaBancaria contaBancaria;

    @ManyToOne
    @JoinColumn(name = "banco")
    private Banco banco;

    private TipoOperacaoDebito tipoOperacao;

    private Long idDebitoOperacao;

    private Long parcelaOperacao;

    private LocalDate dataPagamento;

    private LocalDate dataCredito;

    private LocalDate dataVencimento;

    private Long anoMovimento;

    private Long mesMovimento;

    /**
     * Amounts start at ZERO, not null, so arithmetic on a new line does not meet null.
     */
    private BigDecimal valor = BigDecimal.ZERO;

    private BigDecimal valorPago = BigDecimal.ZERO;

    private BigDecimal valorPagoPrincipal = BigDecimal.ZERO;

    private BigDecimal valorPagoJuros = BigDecimal.ZERO;

    private BigDecimal valorPagoMulta = BigDecimal.ZERO;

    /**
     * Filled together with mensagem by setMensagemPagoAMaior.
     */
    private BigDecimal valorPagoAMaior = BigDecimal.ZERO;

    /**
     * Filled together with mensagem by setMensagemPagoAMenor(BigDecimal); it stays ZERO otherwise.
     */
    private BigDecimal valorDesconto = BigDecimal.ZERO;

    private BigDecimal diferencaMaxima = BigDecimal.ZERO;

    /**
     * Flags start FALSE. The pairs and trios that follow, such as autorizadoPagoAMenor with its
     * date and user, are set separately by callers.
     */
    private Boolean dataCreditoArquivo = Boolean.FALSE;

    private Boolean dataPagamentoArquivo = Boolean.FALSE;

    private Boolean diferencaEmValor = Boolean.FALSE;

    private Boolean creditoConcedido = Boolean.FALSE;

    private Boolean descontoConcedido = Boolean.FALSE;

    private LocalDate dataDesconto;

    private String usuarioDesconto;

    private Boolean autorizadoPagoAMenor = Boolean.FALSE;

    private LocalDate dataAutorizacaoPagoAMenor;

    private String usuarioAutorizacaoPagoAMenor;

    private Boolean alterado = Boolean.FALSE;

    private LocalDate dataAlteracao;

    private String usuarioAlteracao;

    /**
     * Records the overpaid amount and the message that reports it.
     */
    public void setMensagemPagoAMaior(BigDecimal valorPagoAMaior) {
        // Replaces any earlier message. %s prints BigDecimal.toString, so 12.50 becomes "Boleto
        // validado. Pago a maior em R$ 12.50." with a dot separator and the value's own scale.
        this.valorPagoAMaior = valorPagoAMaior;
        this.mensagem = String.format("Boleto validado. Pago a maior em R$ %s.", valorPagoAMaior);
    }

    /**
     * Records the missing amount as the discount still to be granted.
     */
    public void setMensagemPagoAMenor(BigDecimal valorPagoAMenor) {
        // The overload taking (Bloqueto, Pagamento) writes only the message. Calling it after this
        // one keeps valorDesconto but replaces the text that named the amount.
        this.valorDesconto = valorPagoAMenor;
        this.mensagem = String.format("Boleto pago a menor em R$ %s.", valorPagoAMenor);
    }

    public void setMensagemPagoComSucesso(Bloqueto boleto, Pagamento pagamento) {
        // Overwrites the message; no amount field changes.
        this.mensagem = mensagemPagamento("Pago com sucesso", boleto, pagamento);
    }

    public void setMensagemPagoComDesconto(Bloqueto boleto, Pagamento pagamento) {
        this.mensagem = mensagemPagamento("Pago com desconto concedido", boleto, pagamento);
    }

    public void setMensagemPagoAMenor(Bloqueto boleto, Pagamento pagamento) {
        this.mensagem = mensagemPagamento("Pago a menor", boleto, pagamento);
    }

    private static String mensagemPagamento(String situacao, Bloqueto boleto, Pagamento pagamento) {
        // Boleto number then exercício, followed by payment number then exercício. Example: boleto
        // 15 and payment 3 render "Pago com sucesso. Boleto 15/…, pagamento 3/…". boleto,
        // pagamento and the pagamento's id must not be null.
        return String.format("%s. Boleto %d/%d, pagamento %d/%d.", situacao, boleto.getBloqueto(),
                boleto.getExercicioBloqueto(), pagamento.getId().getPagamento(), pagamento.getId().getExercicioPagamento());
    }

    /**
     * Only a line whose classification allows verification may be verified again.
     */
    public void verificaSituacaoSequenciaVerificacao() {
        // The message names the file sequence and the classification, so the rejected line can be
        // found in the lot.
        if (!situacao.permiteVerificacao()) {
            throw new EloValidationException(String.format("Sequência %d com situação %s não permite verificação.",
                    id.getSequenciaArquivo(), situacao));
        }
    }

    /**
     * Only a validated line may be written off.
     */
    public void verificaSituacaoSequenciaBaixa() {
        // Same guard as the verification check, but it asks permiteBaixa, so a line may pass one
        // check and fail the other.
        if (!situacao.permiteBaixa()) {
            throw new EloValidationException(String.format("Sequência %d com situação %s não permite baixa.",
                    id.getSequenciaArquivo(), situacao));
        }
    }
}
