/*
 * Copies a Divida's id, entidade, exercício and number into a flat DTO through the static of
 * factory.
 */
package br.com.ralronex.tributos.dto;

import br.com.ralronex.tributos.domain.Divida;

import java.util.Objects;

import lombok.Data;

@Data
public class DividaDTO {

    /**
     * The entity's own identifier, separate from the entidade, exercício and divida fields.
     */
    private Long id;

    private Long entidade;

    private Long exercicio;

    private Long divida;

    /**
     * A null divida gives null.
     */
    public static DividaDTO of(Divida divida) {
        if (Objects.isNull(divida)) {
            return null;
        }
        DividaDTO dto = new DividaDTO();
        dto.setId(divida.getId());
        dto.setEntidade(divida.getEntidade());
        dto.setExercicio(divida.getExercicio());
        dto.setDivida(divida.getDivida());
        return dto;
    }
}
