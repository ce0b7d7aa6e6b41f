package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.CadastroGeral;

public interface CadastroGeralRepository extends CrudRepository<CadastroGeral, Long> {
}
