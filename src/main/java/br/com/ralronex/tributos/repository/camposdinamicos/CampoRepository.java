/*
 * Repository of the dynamic fields (Campo), filtered by the funcionalidade of their GrupoCampo. It
 * returns entities, or CampoDetalheDTO rows built inside the query.
 */
package br.com.ralronex.tributos.repository.camposdinamicos;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.calculo.dto.CampoDetalheDTO;
import br.com.ralronex.tributos.domain.camposdinamicos.Campo;
import br.com.ralronex.tributos.domain.camposdinamicos.FuncionalidadeCampo;

import java.util.List;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface CampoRepository extends CrudRepository<Campo, Long> {

    /**
     * Goes through the grupoCampo association, so a field's groups decide whether it matches.
     */
    @Query("select c from Campo c where c.grupoCampo.funcionalidade = :funcionalidade")
    List<Campo> findAllByGrupoFuncionalidade(@Param("funcionalidade") FuncionalidadeCampo funcionalidade);

    /**
     * One row per field, with its group, in group and field order.
     */
    @Query("select new br.com.ralronex.tributos.calculo.dto.CampoDetalheDTO(g.funcionalidade, g.id, c.id, c.identificador,"
            + " c.descricao, c.tipo) from Campo c join c.grupoCampo g where g.funcionalidade in :funcionalidades"
            + " order by g.id, c.id")
    List<CampoDetalheDTO> getCampoDetalhesPorFuncionalidade(@Param("funcionalidades") List<FuncionalidadeCampo> funcionalidades);

    /**
     * One row per field, in identificador order.
     */
    @Query("select new br.com.ralronex.tributos.calculo.dto.CampoDetalheDTO(g.funcionalidade, g.id, c.id, c.identificador,"
            + " c.descricao, c.tipo) from Campo c join c.grupoCampo g where g.funcionalidade in :funcionalidades"
            + " order by c.identificador")
    List<CampoDetalheDTO> getCamposByFuncionalidade(@Param("funcionalidades") List<FuncionalidadeCampo> funcionalidades);
}
