/*
 * Derived queries over the exemptions linked to a cadastro geral.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.CadastroGeralIsencao;

import java.util.List;
import java.util.Optional;

import org.springframework.data.domain.Sort;

public interface CadastroGeralIsencaoRepository extends CrudRepository<CadastroGeralIsencao, Long> {

    /**
     * The caller's Sort decides the order of the cadastro's exemptions.
     */
    List<CadastroGeralIsencao> findByCadastroGeralId(Long cadastroGeral, Sort sort);

    /**
     * Empty when the cadastro does not have that exemption.
     */
    Optional<CadastroGeralIsencao> findByCadastroGeralIdAndIsencaoId(Long cadastroGeral, Long isencao);
}
