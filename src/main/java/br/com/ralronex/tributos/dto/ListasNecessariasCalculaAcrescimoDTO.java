/*
 * Holds two lists that start empty rather than null, so readers need no null check unless a setter
 * has stored null.
 */
package br.com.ralronex.tributos.dto;

import br.com.ralronex.tributos.domain.Feriado;
import br.com.ralronex.tributos.dto.acrescimo.EntidadeCorrecaoDTO;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

/**
 * What the acréscimo calculation reads for every row, loaded once for a run over many rows: the
 * holidays and the correção settings of the main entidade.
 */
@Data
public class ListasNecessariasCalculaAcrescimoDTO {

    private List<Feriado> feriados = new ArrayList<>();

    private List<EntidadeCorrecaoDTO> entidadesCorrecao = new ArrayList<>();
}
