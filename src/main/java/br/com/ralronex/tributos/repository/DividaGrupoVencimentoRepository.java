/*
 * Reads the links between dívidas and grupos de vencimento.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.DividaGrupoVencimento;
import br.com.ralronex.tributos.domain.DividaGrupoVencimentoId;

import java.util.List;

/**
 * Keyed by the composite DividaGrupoVencimentoId.
 */
public interface DividaGrupoVencimentoRepository extends CrudRepository<DividaGrupoVencimento, DividaGrupoVencimentoId> {

    /**
     * The list is ordered by grupo de vencimento id and is empty when the dívida has no group.
     */
    List<DividaGrupoVencimento> findByDividaIdOrderByIdGrupoVencimentoAsc(Long divida);
}
