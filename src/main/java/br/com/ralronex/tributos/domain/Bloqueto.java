/*
 * Holds a boleto with its dates, payer, cadastro, value breakdown, barcode and Pix data, and the
 * debit rows it pays. atualizaValoresBoleto totals the breakdown from those rows through soma,
 * which treats missing values as zero, and then derives valorBloqueto with calculaValorBoleto.
 * calculaValorBoletoComAcrescimos does the same from the rows' transient acréscimo values, which
 * must be filled in first. The check methods only read the rows, the desconto and the dates, and
 * change nothing.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.tributos.dto.CodigoBarrasDTO;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * A boleto (bloqueto). Its natural key is entidade, exercicioBloqueto and bloqueto; both the id
 * and the bloqueto number come from sequences (see BoletoRepository.geraCodigoBoleto).
 */
@Entity
@Table(name = "TRIBBLOQUETO")
@Getter
@Setter
@EqualsAndHashCode(of = "id")
@ToString(of = {"id", "entidade", "exercicioBloqueto", "bloqueto"})
public class Bloqueto implements EloEntity<Long>, Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @EloSequence(sequenceName = "S_TRIBBLOQUETO_ID", applyOnMerge = true)
    private Long id;

    private Long entidade;

    private Long exercicioBloqueto;

    @EloSequence(sequenceName = "S_TRIBBLOQUETO_BLOQUETO")
    private Long bloqueto;

    private TipoBloqueto tipoBloqueto;

    private LocalDate dataEmissao;

    private LocalDate dataVencimento;

    private LocalDate dataLimitePagamento;

    // A new boleto counts as unpaid until this is set.
    private Boolean pago = Boolean.FALSE;

    // Leaves the person's address, bank and contact lists out of the boleto's JSON.
    @ManyToOne
    @JsonIgnoreProperties({"enderecos", "bancos", "contatos"})
    private Pessoa pessoa;

    // Leaves these cadastro collections out of the boleto's JSON, so serializing a boleto does not
    // pull them in.
    @ManyToOne
    @JsonIgnoreProperties({"cadastroGeralIsencoes", "cadastroImobiliarioAvaliacoes",
            "cadastroImobiliarioSegmentos", "cadastroImobiliarioTestadas", "boletinsImobiliarioTerreno",
            "imobiliarioTestadasGenericas"})
    private CadastroGeral cadastroGeral;

    private Long formaPagamento;

    @ManyToOne
    private ModeloBoleto modeloBloqueto;

    @ManyToOne
    private MotivoDeducao motivoDeducao;

    // Each row writes its key columns from its BoletoDebitoId, not from its boleto reference, so a
    // row added here needs both set; dropping a row from the list deletes it.
    @OneToMany(mappedBy = "boleto", cascade = CascadeType.ALL, orphanRemoval = true)
    private List<BoletoDebito> debitos = new ArrayList<>();

    private String codigoBarras;

    private String codigoBarrasFormatado;

    private String linhaDigitavel;

    private String nossoNumero;

    private String dvNossoNumero;

    private String modalidadeCarteira;

    // The values start at zero but can still be set to null, so every sum below passes them
    // through zeroIfNull.
    private BigDecimal valorPrincipal = BigDecimal.ZERO;

    private BigDecimal valorJuros = BigDecimal.ZERO;

    private BigDecimal valorMulta = BigDecimal.ZERO;

    private BigDecimal valorCorrecao = BigDecimal.ZERO;

    private BigDecimal valorDesconto = BigDecimal.ZERO;

    private BigDecimal valorBloqueto = BigDecimal.ZERO;

    private Boolean utilizaValorBloqueto = Boolean.FALSE;

    private Boolean direitoDescontoCotaUnica = Boolean.FALSE;

    private Boolean registroOnline = Boolean.FALSE;

    private OrigemEmissao origemEmissao;

    private String observacao;

    private String usuario;

    private String textoQrCode;

    private String txidPix;

    // Kept out of JSON; a null tipoBloqueto gives false.
    @JsonIgnore
    public boolean isCotaUnica() {
        return TipoBloqueto.COTA_UNICA.equals(tipoBloqueto);
    }

    /**
     * Principal plus juros, multa and correção, less the desconto. Missing parts count as zero.
     */
    public BigDecimal calculaValorBoleto() {
        // For principal 100.00, juros 2.00, multa 1.00, correção 0.50 and desconto 3.00 this gives
        // 100.50. Nothing here stops the result from being zero or negative.
        return zeroIfNull(valorPrincipal)
                .add(zeroIfNull(valorJuros))
                .add(zeroIfNull(valorMulta))
                .add(zeroIfNull(valorCorrecao))
                .subtract(zeroIfNull(valorDesconto));
    }

    /**
     * Like calculaValorBoleto, but from the debit rows' acréscimo values (see
     * BloquetoService.calcularAcrescimos), less the boleto's desconto.
     */
    public BigDecimal calculaValorBoletoComAcrescimos() {
        // Rows whose acréscimo values were never set add zero, so with none set and a desconto of
        // 5.00 this returns -5.00.
        return soma(BoletoDebito::getValorPrincipalAcrescimo)
                .add(soma(BoletoDebito::getValorJurosAcrescimo))
                .add(soma(BoletoDebito::getValorMultaAcrescimo))
                .add(soma(BoletoDebito::getValorCorrecaoAcrescimo))
                .subtract(zeroIfNull(valorDesconto));
    }

    /**
     * Totals the debit rows into the boleto's values, then its value.
     */
    public void atualizaValoresBoleto() {
        // Each value is overwritten from the rows, so anything set by hand is lost; with no rows
        // every value becomes zero.
        valorPrincipal = soma(BoletoDebito::getValorPrincipal);
        valorJuros = soma(BoletoDebito::getValorJuros);
        valorMulta = soma(BoletoDebito::getValorMulta);
        valorCorrecao = soma(BoletoDebito::getValorCorrecao);
        valorDesconto = soma(BoletoDebito::getValorDesconto);
        // Must come last, since it reads the five sums assigned just above.
        valorBloqueto = calculaValorBoleto();
    }

    /**
     * True when the payment limit falls after the due date.
     */
    public Boolean permitePagamentoAposVencimento() {
        // A missing date gives false, and so do equal dates.
        return Objects.nonNull(dataLimitePagamento) && Objects.nonNull(dataVencimento)
                && dataLimitePagamento.isAfter(dataVencimento);
    }

    /**
     * True when any debit parcela of the boleto is already paid.
     */
    public boolean validaSeBoletoComParcelaPaga() {
        // Every row needs its id, its tributo row and its parcela present, because the path is
        // followed without null checks. A null situação, or an isPago() that is not TRUE, counts
        // as unpaid.
        return debitos.stream()
                .map(debito -> debito.getId().getDebitoParcelaTributo().getDebitoParcela().getSituacaoDebito())
                .anyMatch(situacao -> Objects.nonNull(situacao) && Boolean.TRUE.equals(situacao.isPago()));
    }

    // True when there is a positive desconto but no motivoDeducao; compareTo ignores scale, so a
    // desconto of 0.00 is not positive.
    public boolean validaSePossuiDescontoSemMotivoDeducao() {
        return zeroIfNull(valorDesconto).compareTo(BigDecimal.ZERO) > 0 && Objects.isNull(motivoDeducao);
    }

    /**
     * Takes the barcode, its printable form and the linha digitável generated for this boleto.
     */
    public void setCodigoBarras(CodigoBarrasDTO codigoBarrasDTO) {
        // Overloads Lombok's String setter for the same field. codigoBarras and linhaDigitavel are
        // always replaced, but a null formatted barcode keeps the current one.
        this.codigoBarras = codigoBarrasDTO.getCodigoBarras();
        this.linhaDigitavel = codigoBarrasDTO.getLinhaDigitavel();
        Optional.ofNullable(codigoBarrasDTO.getCodigoBarrasFormatado()).ifPresent(this::setCodigoBarrasFormatado);
    }

    // Sums one value over all rows, counting null as zero; with no rows it returns ZERO, the
    // starting value of the reduce.
    private BigDecimal soma(Function<BoletoDebito, BigDecimal> valor) {
        return debitos.stream().map(valor).map(Bloqueto::zeroIfNull).reduce(BigDecimal.ZERO, BigDecimal::add);
    }

    private static BigDecimal zeroIfNull(BigDecimal valor) {
        return Optional.ofNullable(valor).orElse(BigDecimal.ZERO);
    }
}
