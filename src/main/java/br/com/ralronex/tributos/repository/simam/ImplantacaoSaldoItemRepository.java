/*
 * Gives CRUD access to ImplantacaoSaldoItem rows by Long id, and declares nothing more.
 */
package br.com.ralronex.tributos.repository.simam;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.simam.ImplantacaoSaldoItem;

public interface ImplantacaoSaldoItemRepository extends CrudRepository<ImplantacaoSaldoItem, Long> {
}
