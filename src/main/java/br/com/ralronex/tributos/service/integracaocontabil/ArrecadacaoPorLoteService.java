/*
 * Exposes collection-by-batch queries as a Spring service. Both methods pass the caller's filter
 * straight to ArrecadacaoPorLoteRepository, together with the principal entity taken from
 * ContextService, so results are scoped to that entity and not to anything in the filter.
 */
package br.com.ralronex.tributos.service.integracaocontabil;

import br.com.ralronex.tributos.dto.integracaocontabil.ArrecadacaoPorLoteDTO;
import br.com.ralronex.tributos.dto.integracaocontabil.FiltroArrecadacaoPorLoteDTO;
import br.com.ralronex.tributos.dto.integracaocontabil.ResumoArrecadacaoPorLoteDTO;
import br.com.ralronex.tributos.repository.integracaocontabil.ArrecadacaoPorLoteRepository;
import br.com.ralronex.tributos.service.ContextService;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;

@Service
public class ArrecadacaoPorLoteService {

    private final ArrecadacaoPorLoteRepository arrecadacaoPorLoteRepository;
    private final ContextService contextService;

    public ArrecadacaoPorLoteService(ArrecadacaoPorLoteRepository arrecadacaoPorLoteRepository,
                                     ContextService contextService) {
        this.arrecadacaoPorLoteRepository = arrecadacaoPorLoteRepository;
        this.contextService = contextService;
    }

    /**
     * Paging is done by the repository, which receives the Pageable unchanged. The principal
     * entity is looked up again on each call, so consulta and resumo describe the same entity only
     * if the context has not changed between them.
     */
    public Page<ArrecadacaoPorLoteDTO> consulta(FiltroArrecadacaoPorLoteDTO filtro, Pageable pageable) {
        return arrecadacaoPorLoteRepository.consulta(filtro, contextService.getEntidadePrincipal(), pageable);
    }

    public ResumoArrecadacaoPorLoteDTO resumo(FiltroArrecadacaoPorLoteDTO filtro) {
        return arrecadacaoPorLoteRepository.resumo(filtro, contextService.getEntidadePrincipal());
    }
}
