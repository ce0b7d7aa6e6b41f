/*
 * Repository of AtendimentoHistorico, listing one attendance's history entries from oldest to
 * newest date.
 */
package br.com.ralronex.tributos.repository.atendimento;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.atendimento.AtendimentoHistorico;

import java.util.List;

public interface AtendimentoHistoricoRepository extends CrudRepository<AtendimentoHistorico, Long> {

    List<AtendimentoHistorico> findByAtendimentoIdOrderByDataAsc(Long atendimento);
}
