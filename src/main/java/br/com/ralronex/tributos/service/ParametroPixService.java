package br.com.ralronex.tributos.service;

import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.ParametroPix;
import br.com.ralronex.tributos.repository.ParametroPixRepository;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Persists PIX parameters: save writes the given entity through ParametroPixRepository inside a
 * transaction and returns what the repository returns, and the other operations are inherited from
 * CrudService.
 */
@Service
@RequiredArgsConstructor
public class ParametroPixService extends CrudService<ParametroPix, Long> {

    private final ParametroPixRepository parametroPixRepository;

    @Transactional
    public ParametroPix save(ParametroPix parametroPix) {
        return parametroPixRepository.save(parametroPix);
    }
}
