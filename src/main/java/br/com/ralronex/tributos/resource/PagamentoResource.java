/*
 * REST endpoints under /api/pagamentos for payments, built on CrudResource keyed by the composite
 * PagamentoId. The search handler takes its filter as a JSON body and its paging from the query
 * string, and it returns DTOs built by PagamentoService. The summary handler looks up one payment
 * by its three key parts.
 */
package br.com.ralronex.tributos.resource;

import br.com.ralronex.core.resource.support.CrudResource;
import br.com.ralronex.tributos.domain.Pagamento;
import br.com.ralronex.tributos.domain.PagamentoId;
import br.com.ralronex.tributos.dto.FiltroPagamentoDTO;
import br.com.ralronex.tributos.dto.pagamento.PagamentoDTO;
import br.com.ralronex.tributos.dto.pagamento.PagamentoResumoDTO;
import br.com.ralronex.tributos.service.PagamentoService;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/pagamentos")
public class PagamentoResource extends CrudResource<Pagamento, PagamentoId> {

    private final PagamentoService pagamentoService;

    public PagamentoResource(final PagamentoService pagamentoService) {
        this.pagamentoService = pagamentoService;
    }

    /**
     * POST is used so that FiltroPagamentoDTO can travel as a JSON body, while Pageable still
     * binds from query parameters such as page and size.
     */
    @PostMapping("/search")
    public ResponseEntity<Page<PagamentoDTO>> findAllPagamentos(@RequestBody FiltroPagamentoDTO filtro, Pageable page) {
        return ResponseEntity.ok(pagamentoService.searchPagamentoDTO(filtro, page));
    }

    @GetMapping("/resumo/{entidade}/{exercicioPagamento}/{pagamento}")
    public ResponseEntity<PagamentoResumoDTO> getPagamentoById(@PathVariable("entidade") final Long entidade,
                                                               @PathVariable("exercicioPagamento") final Long exercicioPagamento,
                                                               @PathVariable("pagamento") final Long pagamento) {
        // The three path segments are passed in the order entidade, exercicioPagamento, pagamento,
        // and the service decides what happens when no payment matches.
        return ResponseEntity.ok(pagamentoService.getPagamentoById(entidade, exercicioPagamento, pagamento));
    }
}
