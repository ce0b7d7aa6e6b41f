/*
 * Pairs a municipal code with an optional description, and only the code is required by
 * validation. The package-private of is what this package's from mappers use; they pass a null
 * description for condomínio and loteamento.
 */
package br.com.ralronex.tributos.dto.integracaogeomais;

import javax.validation.constraints.NotNull;

import lombok.Data;

/**
 * A reference by the code the municipality uses (bairro, logradouro, loteamento, condomínio).
 */
@Data
public class CodigoGeomaisDTO {

    @NotNull
    private Long codigo;

    private String descricao;

    static CodigoGeomaisDTO of(Long codigo, String descricao) {
        CodigoGeomaisDTO dto = new CodigoGeomaisDTO();
        dto.setCodigo(codigo);
        dto.setDescricao(descricao);
        return dto;
    }
}
