/*
 * Pairs a LogradouroTestada's id with its groups of dynamic-field answers.
 */
package br.com.ralronex.tributos.dto;

import br.com.ralronex.tributos.domain.LogradouroTestada;
import br.com.ralronex.tributos.dto.camposdinamicos.GrupoRespostasDTO;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

@Data
public class LogradouroTestadaRespostaDTO {

    private Long id;

    private List<GrupoRespostasDTO> respostasLogradouro = new ArrayList<>();

    /**
     * Stores the given list itself and replaces the empty default, so a null list leaves
     * respostasLogradouro null.
     */
    public static LogradouroTestadaRespostaDTO of(LogradouroTestada logradouroTestada, List<GrupoRespostasDTO> respostas) {
        LogradouroTestadaRespostaDTO dto = new LogradouroTestadaRespostaDTO();
        dto.setId(logradouroTestada.getId());
        dto.setRespostasLogradouro(respostas);
        return dto;
    }
}
