/*
 * Flattens a Pagamento entity into a response object for one payment. The static of method copies
 * the payment's composite id, dates, amounts and user, and the lot identifiers when a lot is
 * present. The boleto fields, the estornado flag and one Debito per payment-debit row are filled
 * only when the payment has a boleto link. The method never sets aptoParaAcerto, so it stays null
 * unless a caller sets it.
 */
package br.com.ralronex.tributos.dto.pagamento;

import br.com.ralronex.tributos.domain.Pagamento;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.Data;

/**
 * A payment with its boleto and the debit parcelas it paid; aptoParaAcerto says whether it may
 * be adjusted.
 */
@Data
public class PagamentoResumoDTO {

    private Long entidade;

    private Long exercicioPagamento;

    private Long pagamento;

    private Long exercicioLote;

    private Long lote;

    private LocalDate dataPagamento;

    private LocalDate dataMovimento;

    private LocalDate dataCredito;

    private LocalDate dataBaixa;

    private BigDecimal valorPago;

    private BigDecimal valorPagoAMaior;

    private Boolean pagoAMenor;

    private String usuario;

    private Long idBoleto;

    private Long bloqueto;

    private Long exercicioBloqueto;

    private String nossoNumero;

    /**
     * Stays null for a payment with no boleto link, because of only sets it inside that branch.
     */
    private Boolean estornado;

    private Boolean aptoParaAcerto;

    /**
     * Starts as an empty list, so a payment without a boleto link serializes debitos as [] rather
     * than null.
     */
    private List<Debito> debitos = new ArrayList<>();

    /**
     * One debit parcela paid by this payment. Its identifiers come from the debit parcela tributo,
     * and its values are the amounts of this payment applied to that parcela.
     */
    @Data
    public static class Debito {
        private Long idDebitoParcelaReceita;
        private Long exercicio;
        private Long tipoCadastro;
        private Long cadastroGeral;
        private Long divida;
        private Long subDivida;
        private Long parcela;
        private String tributo;
        private BigDecimal valorPrincipal;
        private BigDecimal valorJuros;
        private BigDecimal valorMulta;
        private BigDecimal valorCorrecao;
        private BigDecimal valorPago;
        private Boolean estorno;
    }

    /**
     * Reads pagamento.getId() with no null check, so both the payment and its id must be present.
     */
    public static PagamentoResumoDTO of(Pagamento pagamento) {
        PagamentoResumoDTO dto = new PagamentoResumoDTO();
        dto.setEntidade(pagamento.getId().getEntidade());
        dto.setExercicioPagamento(pagamento.getId().getExercicioPagamento());
        dto.setPagamento(pagamento.getId().getPagamento());
        // The lot is optional; without one, exercicioLote and lote stay null.
        Optional.ofNullable(pagamento.getLote()).ifPresent(lote -> {
            dto.setExercicioLote(lote.getId().getExercicio());
            dto.setLote(lote.getId().getLote());
        });
        dto.setDataPagamento(pagamento.getDataPagamento());
        dto.setDataMovimento(pagamento.getDataMovimento());
        dto.setDataCredito(pagamento.getDataCredito());
        dto.setDataBaixa(pagamento.getDataBaixa());
        dto.setValorPago(pagamento.getValorPago());
        dto.setValorPagoAMaior(pagamento.getValorPagoAMaior());
        dto.setPagoAMenor(pagamento.getPagoAMenor());
        dto.setUsuario(pagamento.getUsuario());
        // Without a boleto link, the boleto fields and estornado stay null and debitos stays as
        // the empty default list.
        Optional.ofNullable(pagamento.getPagamentoBoleto()).ifPresent(pagamentoBoleto -> {
            // The link may exist with no boleto on it; then only estornado and debitos are filled.
            Optional.ofNullable(pagamentoBoleto.getBoleto()).ifPresent(boleto -> {
                dto.setIdBoleto(boleto.getId());
                dto.setBloqueto(boleto.getBloqueto());
                dto.setExercicioBloqueto(boleto.getExercicioBloqueto());
                dto.setNossoNumero(boleto.getNossoNumero());
            });
            // The flag is computed by the Pagamento itself, but only for payments that reach this
            // branch.
            dto.setEstornado(pagamento.validatePagamentoEstornado());
            // Replaces the default list with a new one holding one Debito per payment-debit row,
            // in the order getPagamentosDebito returns them.
            dto.setDebitos(pagamentoBoleto.getPagamentosDebito().stream().map(pagamentoDebito -> {
                // The debit parcela tributo is taken from the composite id of the payment-debit
                // row, not from a plain field.
                var tributo = pagamentoDebito.getId().getDebitoParcelaTributo();
                Debito debito = new Debito();
                debito.setIdDebitoParcelaReceita(tributo.getId());
                debito.setExercicio(tributo.getExercicio());
                debito.setTipoCadastro(tributo.getTipoCadastro());
                debito.setCadastroGeral(tributo.getCadastroGeral());
                debito.setDivida(tributo.getDivida());
                debito.setSubDivida(tributo.getSubDivida());
                debito.setParcela(tributo.getParcela());
                debito.setTributo(tributo.getTributo());
                debito.setValorPrincipal(pagamentoDebito.getValorPrincipal());
                debito.setValorJuros(pagamentoDebito.getValorJuros());
                debito.setValorMulta(pagamentoDebito.getValorMulta());
                debito.setValorCorrecao(pagamentoDebito.getValorCorrecao());
                debito.setValorPago(pagamentoDebito.getValorPago());
                debito.setEstorno(pagamentoDebito.getEstorno());
                return debito;
            }).collect(Collectors.toList()));
        });
        return dto;
    }
}
