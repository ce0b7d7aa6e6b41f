/*
 * Flattens a DevolucaoCredito entity into a listing row through the static from. Related objects
 * are reduced to plain values: the situation and discount reason to their descriptions, and the
 * credited person to id and name. Each of these is guarded against null, while the dates and the
 * refund value pass through unchanged.
 */
package br.com.ralronex.tributos.dto.devolucaocredito;

import br.com.ralronex.tributos.domain.devolucaocredito.DevolucaoCredito;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.Objects;

import lombok.Data;

/**
 * A credit refund in the listing.
 */
@Data
public class DevolucaoCreditoRestituicaoDTO {

    private Long id;

    private Long entidade;

    private Long exercicio;

    private String tipo;

    private LocalDate data;

    private LocalDate dataInclusao;

    private String situacao;

    private Long pessoa;

    private String nomePessoa;

    private String motivoDesconto;

    private BigDecimal valorDevolucao;

    /**
     * The entity argument itself must not be null; only its situation, person and discount reason
     * are checked, so any of those may be absent and leaves its fields null.
     */
    public static DevolucaoCreditoRestituicaoDTO from(DevolucaoCredito devolucaoCredito) {
        DevolucaoCreditoRestituicaoDTO dto = new DevolucaoCreditoRestituicaoDTO();
        dto.setId(devolucaoCredito.getId());
        dto.setEntidade(devolucaoCredito.getEntidade());
        dto.setExercicio(devolucaoCredito.getExercicio());
        dto.setTipo(devolucaoCredito.getTipo());
        dto.setData(devolucaoCredito.getData());
        dto.setDataInclusao(devolucaoCredito.getDataInclusao());
        dto.setSituacao(Objects.isNull(devolucaoCredito.getSituacao()) ? null : devolucaoCredito.getSituacao().getDescricao());
        // Id and name come from the same person, so they are set together or both left null.
        if (Objects.nonNull(devolucaoCredito.getPessoaCredito())) {
            dto.setPessoa(devolucaoCredito.getPessoaCredito().getId());
            dto.setNomePessoa(devolucaoCredito.getPessoaCredito().getNome());
        }
        dto.setMotivoDesconto(Objects.isNull(devolucaoCredito.getMotivoDesconto()) ? null : devolucaoCredito.getMotivoDesconto().getDescricao());
        dto.setValorDevolucao(devolucaoCredito.getValorDevolucao());
        return dto;
    }
}
