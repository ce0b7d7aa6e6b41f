package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.Pessoa;

import java.util.List;

public interface PessoaRepository extends CrudRepository<Pessoa, Long> {

    List<Pessoa> findByCnpjCpfAndInativo(String cnpjCpf, Boolean inativo);
}
