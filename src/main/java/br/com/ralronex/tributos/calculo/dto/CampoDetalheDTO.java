/*
 * Describes a dynamic field: the feature and group it belongs to, its id, identifier, description
 * and type, all set at once through the all-args constructor.
 */
package br.com.ralronex.tributos.calculo.dto;

import br.com.ralronex.tributos.domain.camposdinamicos.FuncionalidadeCampo;
import br.com.ralronex.tributos.domain.camposdinamicos.TipoCampo;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class CampoDetalheDTO {

    private FuncionalidadeCampo funcionalidade;

    private Long idGrupo;

    private Long id;

    private String identificador;

    private String descricao;

    private TipoCampo tipo;
}
