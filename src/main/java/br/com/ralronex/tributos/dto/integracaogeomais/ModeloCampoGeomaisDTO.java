/*
 * Flattens a ModeloCampo into its id, its description and the id of its group, with a null grupo
 * when the field has none. Clients can then match fields to ModeloGrupoGeomaisDTO entries by id.
 */
package br.com.ralronex.tributos.dto.integracaogeomais;

import br.com.ralronex.tributos.domain.ModeloCampo;

import java.util.Optional;

import lombok.Data;

@Data
public class ModeloCampoGeomaisDTO {

    private Long id;

    private String descricao;

    private Long grupo;

    public static ModeloCampoGeomaisDTO from(ModeloCampo modeloCampo) {
        ModeloCampoGeomaisDTO dto = new ModeloCampoGeomaisDTO();
        dto.setId(modeloCampo.getId());
        dto.setDescricao(modeloCampo.getDescricao());
        dto.setGrupo(Optional.ofNullable(modeloCampo.getGrupo()).map(grupo -> grupo.getId()).orElse(null));
        return dto;
    }
}
