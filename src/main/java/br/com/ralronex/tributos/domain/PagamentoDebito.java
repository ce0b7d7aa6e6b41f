/*
 * Holds one debit's share of a boleto payment, keyed by the PagamentoBoleto id and the
 * DebitoParcelaTributo. The static from copies a BoletoDebito's amounts into a new row and derives
 * valorPago from them.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.domain.support.EloEntity;

import java.io.Serializable;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.Objects;
import java.util.stream.Stream;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

@Entity
@Table(name = "TRIBPAGAMENTODEBITO")
@Getter
@Setter
@EqualsAndHashCode(of = "id")
public class PagamentoDebito implements EloEntity<PagamentoDebitoId>, Serializable {

    @EmbeddedId
    private PagamentoDebitoId id;

    private BigDecimal valorPrincipal = BigDecimal.ZERO;

    private BigDecimal valorJuros = BigDecimal.ZERO;

    private BigDecimal valorMulta = BigDecimal.ZERO;

    private BigDecimal valorCorrecao = BigDecimal.ZERO;

    private BigDecimal valorPago = BigDecimal.ZERO;

    private BigDecimal valorDevolvido = BigDecimal.ZERO;

    /**
     * A row built by from keeps valorDevolvido at zero, estorno false and dataEstorno null.
     */
    private Boolean estorno = Boolean.FALSE;

    private LocalDate dataEstorno;

    /**
     * The amounts are the boleto debit's; valorPago is their sum, with nulls counted as zero.
     */
    public static PagamentoDebito from(BoletoDebito boletoDebito, Long idPagamentoBoleto) {
        PagamentoDebitoId id = new PagamentoDebitoId();
        id.setIdPagamentoBoleto(idPagamentoBoleto);
        // Only the debit part of the boleto debit's key is reused. The payment part comes from the
        // idPagamentoBoleto argument.
        id.setDebitoParcelaTributo(boletoDebito.getId().getDebitoParcelaTributo());

        PagamentoDebito pagamentoDebito = new PagamentoDebito();
        pagamentoDebito.setId(id);
        // The four amounts are copied as they are, so a null amount replaces the zero default
        // here, while valorPago below counts it as zero.
        pagamentoDebito.setValorPrincipal(boletoDebito.getValorPrincipal());
        pagamentoDebito.setValorJuros(boletoDebito.getValorJuros());
        pagamentoDebito.setValorMulta(boletoDebito.getValorMulta());
        pagamentoDebito.setValorCorrecao(boletoDebito.getValorCorrecao());
        // Example: valorPrincipal 100.00, valorJuros 2.50, valorMulta null and valorCorrecao 1.20
        // give valorPago 103.70. With all four null, valorPago is 0.
        pagamentoDebito.setValorPago(Stream.of(boletoDebito.getValorPrincipal(), boletoDebito.getValorJuros(),
                        boletoDebito.getValorMulta(), boletoDebito.getValorCorrecao())
                .filter(Objects::nonNull)
                .reduce(BigDecimal.ZERO, BigDecimal::add));
        return pagamentoDebito;
    }
}
