/*
 * Extends CalculaAcrescimoBaseDTO, whose inherited amounts and due date feed three derived
 * getters: value, total discount and overdue flag.
 */
package br.com.ralronex.tributos.dto;

import br.com.ralronex.tributos.dto.acrescimo.CalculaAcrescimoBaseDTO;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.Objects;

import lombok.Getter;
import lombok.Setter;

/**
 * An open debit row (a tributo of a parcela) offered for boleto emission.
 */
@Getter
@Setter
public class DebitoEmAbertoDTO extends CalculaAcrescimoBaseDTO {

    private Long idDebitoParcelaReceita;

    /**
     * Whether the debit can go on a boleto (see ValidaEmissaoBoletoService.podeEmitirBoleto).
     */
    private Boolean emiteBoleto = Boolean.TRUE;

    /**
     * Returns the inherited principal under the name valor, with no acréscimos added.
     */
    public BigDecimal getValor() {
        return valorPrincipal;
    }

    /**
     * The four discounts together.
     */
    public BigDecimal getValorDesconto() {
        // All four discounts must be non-null or this throws NullPointerException; discounts of
        // 10, 2, 1 and 0 give 13.
        return valorDescontoPrincipal.add(valorDescontoJuros).add(valorDescontoMulta).add(valorDescontoCorrecao);
    }

    /**
     * Due before today; a parcela due today is not overdue yet.
     */
    public Boolean getVencido() {
        return Objects.nonNull(dataVencimento) && dataVencimento.isBefore(LocalDate.now());
    }
}
