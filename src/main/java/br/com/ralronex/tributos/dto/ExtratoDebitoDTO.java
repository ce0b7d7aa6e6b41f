package br.com.ralronex.tributos.dto;

import br.com.ralronex.fluent.dataset.DatasetRecord;
import br.com.ralronex.tributos.domain.TipoCadastro;
import br.com.ralronex.tributos.domain.TipoExtratoDebitoEnum;
import br.com.ralronex.tributos.domain.TipoSituacaoParcela;
import br.com.ralronex.tributos.dto.acrescimo.CalculaAcrescimoBaseDTO;
import br.com.ralronex.tributos.util.DateUtils;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.Data;
import lombok.EqualsAndHashCode;

import org.apache.commons.lang.StringUtils;

/**
 * Equality and hash code also cover the inherited charge fields, so two rows that match only on
 * the fields declared here are not equal.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class ExtratoDebitoDTO extends CalculaAcrescimoBaseDTO implements DatasetRecord {

    private String nomeContribuinte;
    private String cnpjCpfContribuinte;
    private String numeroContribuinte;
    private String complementoContribuinte;
    private String logradouroContribuinte;
    private String tipoLogradouroContribuinte;
    private String cidadeContribuinte;
    private String unidadeFederacaoContribuinte;

    private String tipoLogradouro;

    private String logradouro;

    private String numero;

    private String complemento;

    private String inscricaoCadastral;

    private String quadricula;

    private String distrito;

    private String setor;

    private String quadra;

    private String loteInscricaoCadastral;

    private String unidade;

    private String inscricaoCadastralComMascara;

    private String complementoLote;

    private String situacaoDebitoSigla;

    private String descricaoDivida;

    private Long pagamento;

    private Long exercicioPagamento;

    private Long lote;

    /**
     * The payment amounts start at zero rather than null because add, compareTo and the extrato
     * getters call BigDecimal methods on them with no null check.
     */
    private BigDecimal valorPago = BigDecimal.ZERO;

    private LocalDate dataMovimento;

    private BigDecimal valorJurosPagamento = BigDecimal.ZERO;

    private BigDecimal valorMultaPagamento = BigDecimal.ZERO;

    private BigDecimal valorCorrecaoPagamento = BigDecimal.ZERO;

    private BigDecimal valorDescontoPagamento = BigDecimal.ZERO;

    private Long numeroContrato;

    private Long anoContrato;

    private Boolean constituido;

    public static Map<TipoExtratoDebitoEnum, TotalExtratoDebitoDTO> gerarTotalizador(List<ExtratoDebitoDTO> debitos) {

        TotalExtratoDebitoDTO totalDevedorGeral = new TotalExtratoDebitoDTO(TipoExtratoDebitoEnum.DEVEDOR_GERAL, BigDecimal.ZERO);
        TotalExtratoDebitoDTO totalDevedorVencido = new TotalExtratoDebitoDTO(TipoExtratoDebitoEnum.DEVEDOR_VENCIDO, BigDecimal.ZERO);
        TotalExtratoDebitoDTO totalDevedorAVencer = new TotalExtratoDebitoDTO(TipoExtratoDebitoEnum.DEVEDOR_A_VENCER, BigDecimal.ZERO);
        TotalExtratoDebitoDTO totalDevedorParcelado = new TotalExtratoDebitoDTO(TipoExtratoDebitoEnum.DEVEDOR_PARCELADO, BigDecimal.ZERO);
        TotalExtratoDebitoDTO totalPagos = new TotalExtratoDebitoDTO(TipoExtratoDebitoEnum.PAGOS, BigDecimal.ZERO);
        TotalExtratoDebitoDTO totalGeral = new TotalExtratoDebitoDTO(TipoExtratoDebitoEnum.TODOS, BigDecimal.ZERO);

        debitos.forEach(debito -> {

            totalGeral.add(debito.getValorTotal());

            if (debito.isDevedorGeral()) {
                totalDevedorGeral.add(debito.getValorTotal());
            }

            if (debito.isDevedorVencido()) {
                totalDevedorVencido.add(debito.getValorTotal());
            }

            if (debito.isDevedorAVencer()) {
                totalDevedorAVencer.add(debito.getValorTotal());
            }

            if (debito.isDevedorParcelado()) {
                totalDevedorParcelado.add(debito.getValorTotal());
            }

            if (debito.isPago()) {
                totalPagos.add(debito.getValorTotal());
            }

        });

        return Stream.of(totalDevedorGeral, totalDevedorVencido, totalDevedorAVencer, totalDevedorParcelado, totalPagos, totalGeral)
                .collect(Collectors.toMap(TotalExtratoDebitoDTO::getIdentificador, Function.identity()));
    }

    public String getSituacaoSigla() {
        return this.situacaoDebitoSigla;
    }

    public String getDescricaoPagamento() {
        // For example, pagamento 15 with exercicioPagamento 7 gives "15/7". A null
        // exercicioPagamento with a set pagamento prints "15/null".
        return Objects.nonNull(pagamento) ? String.format("%d/%d", pagamento, exercicioPagamento) : "";
    }

    public String getIdentificacao() {
        // Rows that are neither parcelado nor reparcelado are named by exercise, debt, description
        // and sub-debt. Either flag switches the text to the installment contract number and year.
        if (!parcelado && !reparcelado) {
            return String.format("%d - %d - %s - %d", exercicio, divida, descricaoDivida, subDivida);
        }

        return String.format("Contrato (%d) de parcelamento - %d", numeroContrato, anoContrato);
    }

    public BigDecimal getValorAcrescimosExtrato() {
        // A positive valorPago selects the juros, multa and correção recorded at payment. Zero or
        // a negative value falls through to the current computed charges.
        if (valorPago.compareTo(BigDecimal.ZERO) > 0) {
            return valorJurosPagamento.add(valorMultaPagamento).add(valorCorrecaoPagamento);
        }

        return valorJuros.add(valorMulta).add(valorCorrecao);
    }

    public BigDecimal getValorDescontosExtrato() {
        // In the paid branch, valorDescontoPagamento replaces valorDescontoPrincipal. The juros,
        // multa and correção discounts are added in both branches.
        if (valorPago.compareTo(BigDecimal.ZERO) > 0) {
            return valorDescontoPagamento.add(valorDescontoJuros).add(valorDescontoMulta).add(valorDescontoCorrecao);
        }

        return valorDescontoPrincipal.add(valorDescontoJuros).add(valorDescontoMulta).add(valorDescontoCorrecao);
    }

    public String getContribuinte() {
        return String.format("%d - %s", pessoa, nomeContribuinte);
    }

    public String getEnderecoContribuinte() {
        // A null street type is left out, and any other street type is uppercased and followed by
        // a space. An empty or null number becomes "S/N" and an empty or null complemento becomes
        // "Sem complemento". A null street, city or state prints as "null".
        return String.format("%s%s, %s, Complemento: %s, %s - %s",
                Optional.ofNullable(tipoLogradouroContribuinte).map(tipoLog -> tipoLog.toUpperCase() + " ").orElse(""),
                logradouroContribuinte,
                StringUtils.defaultIfEmpty(numeroContribuinte, "S/N"),
                StringUtils.defaultIfEmpty(complementoContribuinte, "Sem complemento"),
                cidadeContribuinte,
                unidadeFederacaoContribuinte
        );
    }

    public String getCadastro() {
        // TipoCadastro.fromValue turns the tipoCadastro code into the description placed before
        // cadastroGeral.
        return String.format("%s - %d", TipoCadastro.fromValue(tipoCadastro).getDescricao(), cadastroGeral);
    }

    public String getSituacaoExtrato() {
        return String.format("%s %s", situacaoDebitoDescricao, situacaoDebitoSigla);
    }

    public String getDataVencimentoExtrato() {
        return DateUtils.localDateToStringFormatoBrasileiro(dataVencimento);
    }

    public BigDecimal getValorTotalExtrato() {
        // Rows with PAGO status report valorPago as is. Other rows compute principal + acréscimos
        // − descontos; for example, principal 100, juros 5, multa 2, correção 1 and discounts of 3
        // give 105. A row without PAGO status but with a positive valorPago still uses the payment
        // branches of the two helpers.
        if (TipoSituacaoParcela.PAGO.getValue().equals(tipoSituacaoParcela)) {
            return valorPago;
        }

        return valorPrincipal
                .add(getValorAcrescimosExtrato())
                .subtract(getValorDescontosExtrato());
    }

    public String getEnderecoLocalizacao() {
        return String.format("%s %s, %s, Complemento: %s",
                tipoLogradouro,
                logradouro,
                StringUtils.defaultIfEmpty(numero, "S/N"),
                StringUtils.defaultIfEmpty(complemento, "Sem complemento")
        );
    }

    public Boolean isDevedorGeral() {
        return TipoSituacaoParcela.ABERTO.getValue().equals(tipoSituacaoParcela);
    }

    public Boolean isDevedorVencido() {
        // For open rows dataVencimento must not be null. A due date before today counts as
        // vencido, and today or later counts as a vencer, so every open row falls into exactly one
        // of the two. Results depend on LocalDate.now(), so a row moves between the two as days
        // pass. Rows that are not open stop at the first check, so a null date is never read
        // there.
        return TipoSituacaoParcela.ABERTO.getValue().equals(tipoSituacaoParcela) && dataVencimento.isBefore(LocalDate.now());
    }

    public Boolean isDevedorAVencer() {
        return TipoSituacaoParcela.ABERTO.getValue().equals(tipoSituacaoParcela)
                && (dataVencimento.isAfter(LocalDate.now()) || dataVencimento.isEqual(LocalDate.now()));
    }

    public Boolean isDevedorParcelado() {
        // An open installment row is counted here and also in geral and in vencido or a vencer.
        return TipoSituacaoParcela.ABERTO.getValue().equals(tipoSituacaoParcela) && (parcelado || reparcelado);
    }

    public Boolean isPago() {
        return TipoSituacaoParcela.PAGO.getValue().equals(tipoSituacaoParcela);
    }

    @Override
    public <T extends CalculaAcrescimoBaseDTO> T add(T dto) {
        // The cast throws ClassCastException for any other CalculaAcrescimoBaseDTO subtype. The
        // five payment amounts are summed field by field, and the result of internalAdd, which
        // merges the inherited fields, is returned.
        ExtratoDebitoDTO dtoCasted = (ExtratoDebitoDTO) dto;
        this.setValorPago(this.getValorPago().add(dtoCasted.getValorPago()));
        this.setValorJurosPagamento(this.getValorJurosPagamento().add(dtoCasted.getValorJurosPagamento()));
        this.setValorMultaPagamento(this.getValorMultaPagamento().add(dtoCasted.getValorMultaPagamento()));
        this.setValorCorrecaoPagamento(this.getValorCorrecaoPagamento().add(dtoCasted.getValorCorrecaoPagamento()));
        this.setValorDescontoPagamento(this.getValorDescontoPagamento().add(dtoCasted.getValorDescontoPagamento()));
        return super.internalAdd(dto);
    }

}
