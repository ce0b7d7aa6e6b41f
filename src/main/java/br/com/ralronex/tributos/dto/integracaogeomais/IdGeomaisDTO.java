/*
 * Pairs an id with an optional description, and only the id is validated as required. of is the
 * from mappers' shortcut, called with a null description for vínculo, segment tipo and situação.
 */
package br.com.ralronex.tributos.dto.integracaogeomais;

import javax.validation.constraints.NotNull;

import lombok.Data;

/**
 * A reference by id (pessoa, vínculo, tipo and situação).
 */
@Data
public class IdGeomaisDTO {

    @NotNull
    private Long id;

    private String descricao;

    static IdGeomaisDTO of(Long id, String descricao) {
        IdGeomaisDTO dto = new IdGeomaisDTO();
        dto.setId(id);
        dto.setDescricao(descricao);
        return dto;
    }
}
