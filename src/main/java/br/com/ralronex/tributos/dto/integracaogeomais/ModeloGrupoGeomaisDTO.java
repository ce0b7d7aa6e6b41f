/*
 * Copies a ModeloGrupo's id and description; ModeloCampoGeomaisDTO entries point back to a group
 * through this id.
 */
package br.com.ralronex.tributos.dto.integracaogeomais;

import br.com.ralronex.tributos.domain.ModeloGrupo;

import lombok.Data;

@Data
public class ModeloGrupoGeomaisDTO {

    private Long id;

    private String descricao;

    public static ModeloGrupoGeomaisDTO from(ModeloGrupo modeloGrupo) {
        ModeloGrupoGeomaisDTO dto = new ModeloGrupoGeomaisDTO();
        dto.setId(modeloGrupo.getId());
        dto.setDescricao(modeloGrupo.getDescricao());
        return dto;
    }
}
