/*
 * Header data and ItemDTO entries travel together, and the refunded total is not a field but is
 * computed from the items by getValorDevolucao. Discount reason, bank account and person are whole
 * domain objects, while the credit bank, agency and account are plain values.
 */
package br.com.ralronex.tributos.dto.devolucaocredito;

import br.com.ralronex.tributos.domain.ContaBancaria;
import br.com.ralronex.tributos.domain.MotivoDeducao;
import br.com.ralronex.tributos.domain.Pessoa;
import br.com.ralronex.tributos.domain.TipoCadastro;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import lombok.Data;

/**
 * A credit refund as the screen sends it: who is credited, from which account and the payments
 * refunded (one item per payment).
 */
@Data
public class DevolucaoCreditoRestituicaoResumoDTO {

    private Long entidade;

    private Long exercicio;

    private String tipo;

    /**
     * Description of the situation, e.g. "Aguardando".
     */
    private String situacao;

    private LocalDate data;

    private LocalDate dataInclusao;

    private MotivoDeducao motivoDesconto;

    private ContaBancaria contaBancaria;

    private Pessoa pessoa;

    private Long bancoCredito;

    private String agenciaCredito;

    private String contaCredito;

    private String contaOperacao;

    private String observacao;

    private String obsNotificacao;

    private String obsParecer;

    /**
     * Starts empty, so a refund with no items sums to zero instead of failing.
     */
    private List<ItemDTO> itens = new ArrayList<>();

    /**
     * A payment refunded to a cadastro.
     */
    @Data
    public static class ItemDTO {

        private Long entidade;

        private Long exercicioPagamento;

        private Long pagamento;

        private TipoCadastro tipoCadastro;

        private Long cadastroGeral;

        private BigDecimal valorDevolucao;

        private BigDecimal valorCorrecao;

        /**
         * A separate field next to valorDevolucao and valorCorrecao; nothing here derives it from
         * them.
         */
        private BigDecimal valorCorrigido;
    }

    /**
     * Sum of the items' refunded values; an item without value counts as zero.
     */
    public BigDecimal getValorDevolucao(DevolucaoCreditoRestituicaoResumoDTO devolucao) {
        // Sums the items of the argument, not of this instance. For values 10.00, null and 5.50
        // the null is filtered out and the result is 15.50, and an empty list gives
        // BigDecimal.ZERO. Correction values are not included.
        return devolucao.getItens().stream().map(ItemDTO::getValorDevolucao).filter(Objects::nonNull)
            .reduce(BigDecimal.ZERO, BigDecimal::add);
    }
}
