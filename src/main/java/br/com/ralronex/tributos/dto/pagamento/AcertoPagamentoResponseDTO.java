/*
 * Maps a saved AcertoPagamento into a response. It copies the header fields and turns each item's
 * new payment into a readable key.
 */
package br.com.ralronex.tributos.dto.pagamento;

import br.com.ralronex.tributos.domain.AcertoPagamento;

import java.time.LocalDateTime;
import java.util.List;
import java.util.stream.Collectors;

import lombok.Data;

/**
 * A saved payment adjustment with the payments it generated.
 */
@Data
public class AcertoPagamentoResponseDTO {

    private Long id;

    private LocalDateTime dataAcerto;

    private String usuario;

    private String observacao;

    private Boolean estornado;

    /**
     * The generated payments as "pagamento/exercício", in item order.
     */
    private List<String> pagamentosNovos;

    public static AcertoPagamentoResponseDTO of(AcertoPagamento acertoPagamento) {
        AcertoPagamentoResponseDTO dto = new AcertoPagamentoResponseDTO();
        dto.setId(acertoPagamento.getId());
        dto.setDataAcerto(acertoPagamento.getDataAcerto());
        dto.setUsuario(acertoPagamento.getUsuario());
        dto.setObservacao(acertoPagamento.getObservacao());
        dto.setEstornado(acertoPagamento.getEstornado());
        // Each item must have a new payment with an id, or this throws. For example, pagamento 15
        // in exercício 1 becomes "15/1". A null number prints as "null".
        dto.setPagamentosNovos(acertoPagamento.getAcertoPagamentoItemList().stream()
            .map(item -> item.getPagamentoNovo().getId().getPagamento() + "/" + item.getPagamentoNovo().getId().getExercicioPagamento())
            .collect(Collectors.toList()));
        return dto;
    }
}
