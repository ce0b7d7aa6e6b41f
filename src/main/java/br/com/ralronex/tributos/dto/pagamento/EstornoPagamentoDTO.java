package br.com.ralronex.tributos.dto.pagamento;

import br.com.ralronex.tributos.domain.MotivoDeducao;
import br.com.ralronex.tributos.dto.FiltroPagamentoDTO;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import lombok.Data;

/**
 * Request to reverse payments: the chosen ones, or every payment the filter finds when todosSelecionados.
 */
@Data
public class EstornoPagamentoDTO {

    private Boolean todosSelecionados = Boolean.FALSE;

    private FiltroPagamentoDTO filtro;

    private List<EstornoPagamentoItemSelecionadoDTO> selecionados = new ArrayList<>();

    private LocalDate data;

    private String motivoEstorno;

    private Long numeroProcesso;

    private Long anoProcesso;

    /**
     * Holds the whole MotivoDeducao entity rather than an id, unlike the other request DTOs here.
     */
    private MotivoDeducao motivoDeducao;
}
