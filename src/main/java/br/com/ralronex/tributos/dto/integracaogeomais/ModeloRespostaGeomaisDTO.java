/*
 * Flattens a ModeloResposta into its id, its description and the id of the field it answers, null
 * when it has none. Answers then link to ModeloCampoGeomaisDTO entries by id, and fields link on
 * to groups.
 */
package br.com.ralronex.tributos.dto.integracaogeomais;

import br.com.ralronex.tributos.domain.ModeloResposta;

import java.util.Optional;

import lombok.Data;

@Data
public class ModeloRespostaGeomaisDTO {

    private Long id;

    private String descricao;

    private Long campo;

    public static ModeloRespostaGeomaisDTO from(ModeloResposta modeloResposta) {
        ModeloRespostaGeomaisDTO dto = new ModeloRespostaGeomaisDTO();
        dto.setId(modeloResposta.getId());
        dto.setDescricao(modeloResposta.getDescricao());
        dto.setCampo(Optional.ofNullable(modeloResposta.getCampo()).map(campo -> campo.getId()).orElse(null));
        return dto;
    }
}
