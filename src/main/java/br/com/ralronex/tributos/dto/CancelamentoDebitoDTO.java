/*
 * Presents a CancelamentoDebito by splitting its composite key into entidade, exercicio and id and
 * converting each item through CancelamentoDebitoParcelaDTO.from.
 */
package br.com.ralronex.tributos.dto;

import br.com.ralronex.tributos.domain.cancelamento.CancelamentoDebito;

import java.time.LocalDate;
import java.util.List;
import java.util.stream.Collectors;

import lombok.Data;

/**
 * A debit cancellation with its items, one per cancelled tributo of a parcela.
 */
@Data
public class CancelamentoDebitoDTO {

    private Long entidade;

    private Long exercicio;

    private Long id;

    private LocalDate dataCancelamento;

    private String usuario;

    private Boolean porTributo;

    private List<CancelamentoDebitoParcelaDTO> itens;

    public static CancelamentoDebitoDTO from(CancelamentoDebito cancelamentoDebito) {
        CancelamentoDebitoDTO dto = new CancelamentoDebitoDTO();
        dto.setEntidade(cancelamentoDebito.getId().getEntidade());
        dto.setExercicio(cancelamentoDebito.getId().getExercicio());
        dto.setId(cancelamentoDebito.getId().getId());
        dto.setDataCancelamento(cancelamentoDebito.getDataCancelamento());
        dto.setUsuario(cancelamentoDebito.getUsuario());
        dto.setPorTributo(cancelamentoDebito.getPorTributo());
        // Items are mapped one by one in the entity's iteration order; an entity without items
        // gives an empty list, and it must not return null.
        dto.setItens(cancelamentoDebito.getItens().stream().map(CancelamentoDebitoParcelaDTO::from).collect(Collectors.toList()));
        return dto;
    }
}
