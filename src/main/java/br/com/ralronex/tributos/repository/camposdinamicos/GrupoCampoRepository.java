/*
 * Repository of GrupoCampo, listing the field groups that belong to one funcionalidade.
 */
package br.com.ralronex.tributos.repository.camposdinamicos;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.camposdinamicos.FuncionalidadeCampo;
import br.com.ralronex.tributos.domain.camposdinamicos.GrupoCampo;

import java.util.List;

public interface GrupoCampoRepository extends CrudRepository<GrupoCampo, Long> {

    List<GrupoCampo> findByFuncionalidade(FuncionalidadeCampo funcionalidade);
}
