/*
 * Repository of TipoOperacaoTce that picks, by unidade federação compared without regard to case
 * and by the padrao flag, the row with the lowest id.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.TipoOperacaoTce;

import java.util.Optional;

public interface TipoOperacaoTceRepository extends CrudRepository<TipoOperacaoTce, Long> {

    Optional<TipoOperacaoTce> findFirstByUnidadeFederacaoIgnoreCaseAndPadraoOrderById(String unidadeFederacao, Boolean padrao);
}
