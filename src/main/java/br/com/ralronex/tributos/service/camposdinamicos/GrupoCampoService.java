/*
 * Contract for reading the dynamic fields of a funcionalidade: two lookups return field details
 * for a list of funcionalidades, and a third returns one funcionalidade's fields shaped for answer
 * validation.
 */
package br.com.ralronex.tributos.service.camposdinamicos;

import br.com.ralronex.tributos.calculo.dto.CampoDetalheDTO;
import br.com.ralronex.tributos.domain.camposdinamicos.FuncionalidadeCampo;
import br.com.ralronex.tributos.dto.camposdinamicos.CampoValidacaoDTO;

import java.util.List;

public interface GrupoCampoService {

    List<CampoDetalheDTO> getCampoDetalhesPorFuncionalidade(List<FuncionalidadeCampo> funcionalidadeCampos);

    List<CampoDetalheDTO> getCamposByFuncionalidade(List<FuncionalidadeCampo> funcionalidadeCampos);

    List<CampoValidacaoDTO> getCamposParaValidacao(FuncionalidadeCampo funcionalidadeCampo);
}
