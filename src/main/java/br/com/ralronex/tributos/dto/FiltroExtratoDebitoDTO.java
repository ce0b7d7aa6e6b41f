package br.com.ralronex.tributos.dto;

import br.com.ralronex.tributos.domain.TipoExtratoDebitoEnum;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

/**
 * The cadastros of a debt statement (or, with todosCadastros, every cadastro of the first one's
 * taxpayer) and the kind of statement.
 */
@Data
public class FiltroExtratoDebitoDTO {

    private List<CadastroGeralResumidoDTO> cadastros = new ArrayList<>();

    private Boolean todosCadastros = Boolean.FALSE;

    private TipoExtratoDebitoEnum tipoExtrato = TipoExtratoDebitoEnum.TODOS;

    /**
     * The exercise range bounds have no defaults and may stay null.
     */
    private Long exercicioInicial;

    private Long exercicioFinal;
}
