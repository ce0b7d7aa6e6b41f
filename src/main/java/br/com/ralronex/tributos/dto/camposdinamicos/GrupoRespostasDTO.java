/*
 * Binds a group id to its filled answers; the list starts empty rather than null, so callers can
 * add at once.
 */
package br.com.ralronex.tributos.dto.camposdinamicos;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

/**
 * The answers given to the fields of one group.
 */
@Data
public class GrupoRespostasDTO {

    private Long grupo;

    private List<RespostaDTO> respostasPreenchidas = new ArrayList<>();
}
