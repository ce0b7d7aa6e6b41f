/*
 * Flattens a DividaFormaPagamento into the ids and values the acréscimo calculation reads, with
 * the payment form reduced to its id.
 */
package br.com.ralronex.tributos.dto.acrescimo;

import br.com.ralronex.tributos.domain.DividaFormaPagamento;

import java.time.LocalDate;

import lombok.Data;

/**
 * Payment-form parameters of a dívida read by the acréscimo calculation: due date of the cota
 * única and the days a parcelled boleto stays payable.
 */
@Data
public class DividaFormaPagamentoDTO {

    private Long entidade;

    private Long exercicio;

    private Long divida;

    private Long formaPagamento;

    private Long validade;

    private LocalDate vencimento;

    public static DividaFormaPagamentoDTO of(DividaFormaPagamento dividaFormaPagamento) {
        DividaFormaPagamentoDTO dto = new DividaFormaPagamentoDTO();
        dto.setEntidade(dividaFormaPagamento.getEntidade());
        dto.setExercicio(dividaFormaPagamento.getExercicio());
        // The divida field takes the entity's guiaRecolhimento value.
        dto.setDivida(dividaFormaPagamento.getGuiaRecolhimento());
        // A missing payment form gives a null id instead of throwing.
        dto.setFormaPagamento(dividaFormaPagamento.getFormaPagamento() == null ? null : dividaFormaPagamento.getFormaPagamento().getId());
        dto.setValidade(dividaFormaPagamento.getValidade());
        dto.setVencimento(dividaFormaPagamento.getVencimento());
        return dto;
    }
}
