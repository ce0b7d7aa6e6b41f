package br.com.ralronex.tributos.service;

import br.com.ralronex.tributos.domain.Pessoa;

import java.util.Optional;

public interface PessoaService {

    Optional<Pessoa> findById(Long id);
}
