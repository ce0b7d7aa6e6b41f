/*
 * Deduction reason row: id, entidade, exercício, description and numeric deduction type, with
 * Lombok accessors and constructors.
 */
package br.com.ralronex.tributos.dto;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class MotivoDeducaoDTO {

    private Long id;

    private Long entidade;

    private Long exercicio;

    private String descricao;

    private Long tipoDeducao;
}
