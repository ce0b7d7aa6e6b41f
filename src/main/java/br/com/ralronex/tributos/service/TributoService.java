package br.com.ralronex.tributos.service;

import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.Tributo;
import br.com.ralronex.tributos.repository.TributoRepository;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;

@Service
public class TributoService extends CrudService<Tributo, Long> {

    private final TributoRepository tributoRepository;
    private final ContextService contextService;

    public TributoService(TributoRepository tributoRepository,
                          ContextService contextService) {
        this.tributoRepository = tributoRepository;
        this.contextService = contextService;
    }

    public Tributo findByEntidadeAndExercicioAndTributo(Long entidade, Long exercicio, String tributo) {
        return this.tributoRepository.findByEntidadeAndExercicioAndTributo(entidade, exercicio, tributo);
    }

    /**
     * Always restricts the search to the current exercise. With exercise 7, "tributo==IPTU"
     * becomes "exercicio==7 and (tributo==IPTU)", and an empty search becomes "exercicio==7 " with a
     * trailing space. A null search throws.
     */
    public Page<Tributo> findTributoByExercicioAtualAndRsql(String search, final Pageable pageable) {
        search = String.format("exercicio==%d %s", contextService.getExercicioAtual(),
                search.isEmpty() ? "" : "and (" + search + ")");

        return findByRsql(search, pageable);
    }
}
