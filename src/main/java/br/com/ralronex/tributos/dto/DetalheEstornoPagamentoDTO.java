/*
 * Flattens an EstornoPagamento into a view: the composite key, who reversed the payment and why,
 * the bank account and process, the deduction reason split into id and description, and any
 * reinstatement.
 */
package br.com.ralronex.tributos.dto;

import br.com.ralronex.tributos.domain.EstornoPagamento;

import java.time.LocalDate;
import java.util.Objects;

import lombok.Data;

/**
 * A reversal recorded against a payment, with its reinstatement when there was one.
 */
@Data
public class DetalheEstornoPagamentoDTO {

    private Long entidade;

    private Long exercicio;

    private Long estorno;

    private LocalDate dataEstorno;

    private String usuario;

    private String motivoEstorno;

    private Long contaBancariaEstorno;

    private Long idProcesso;

    private Long exercicioProcesso;

    private Long motivoDeducao;

    private String motivoDeducaoDescricao;

    private Boolean reabilitado;

    private LocalDate dataReabilitacao;

    private String motivoReabilitacao;

    /**
     * Reads the three key parts through getId(), so a null argument or a null id throws
     * NullPointerException.
     */
    public static DetalheEstornoPagamentoDTO of(EstornoPagamento estornoPagamento) {
        DetalheEstornoPagamentoDTO dto = new DetalheEstornoPagamentoDTO();
        dto.setEntidade(estornoPagamento.getId().getEntidade());
        dto.setExercicio(estornoPagamento.getId().getExercicio());
        dto.setEstorno(estornoPagamento.getId().getEstorno());
        dto.setDataEstorno(estornoPagamento.getDataEstorno());
        dto.setUsuario(estornoPagamento.getUsuario());
        dto.setMotivoEstorno(estornoPagamento.getMotivoEstorno());
        dto.setContaBancariaEstorno(estornoPagamento.getContaBancariaEstorno());
        dto.setIdProcesso(estornoPagamento.getIdProcesso());
        dto.setExercicioProcesso(estornoPagamento.getExercicioProcesso());
        // The deduction reason is optional; without it both motivoDeducao fields stay null instead
        // of failing.
        if (Objects.nonNull(estornoPagamento.getMotivoDeducao())) {
            dto.setMotivoDeducao(estornoPagamento.getMotivoDeducao().getId());
            dto.setMotivoDeducaoDescricao(estornoPagamento.getMotivoDeducao().getDescricao());
        }
        // The reinstatement fields are copied as they are, with no check tying the date and reason
        // to reabilitado.
        dto.setReabilitado(estornoPagamento.getReabilitado());
        dto.setDataReabilitacao(estornoPagamento.getDataReabilitacao());
        dto.setMotivoReabilitacao(estornoPagamento.getMotivoReabilitacao());
        return dto;
    }
}
