/*
 * Looks up a dívida by entidade, exercício and dívida code through the repository, alongside the
 * CRUD by id inherited from CrudService.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.Divida;
import br.com.ralronex.tributos.repository.DividaRepository;

import java.util.Optional;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
public class DividaService extends CrudService<Divida, Long> {

    private final DividaRepository dividaRepository;

    public Optional<Divida> findByEntidadeAndExercicioAndDivida(Long entidade, Long exercicio, Long divida) {
        // Empty when no dívida matches all three values.
        return dividaRepository.findByEntidadeAndExercicioAndDivida(entidade, exercicio, divida);
    }
}
