/*
 * Offers two POST views of collection data by type. Both are driven by the same validated
 * ArrecadacaoPorTipoFiltroDTO body: one returns a summary and the other a paged detail list. Each
 * handler only delegates to ArrecadacaoService and wraps the result in a 200 response, so a client
 * can send one filter to both endpoints.
 */
package br.com.ralronex.tributos.resource.integracaocontabil;

import br.com.ralronex.tributos.domain.integracaocontabil.ArrecadacaoPorTipoDetalheDTO;
import br.com.ralronex.tributos.domain.integracaocontabil.ArrecadacaoPorTipoFiltroDTO;
import br.com.ralronex.tributos.domain.integracaocontabil.ArrecadacaoPorTipoResumoDTO;
import br.com.ralronex.tributos.service.integracaocontabil.ArrecadacaoService;

import javax.validation.Valid;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/arrecadacao")
public class ArrecadacaoResource {


    private final ArrecadacaoService arrecadacaoService;

    public ArrecadacaoResource(ArrecadacaoService arrecadacaoService) {
        this.arrecadacaoService = arrecadacaoService;
    }


    @PostMapping("/arrecadacao-por-tipo")
    public ResponseEntity<ArrecadacaoPorTipoResumoDTO> consultaArrecadacaoPorTipo(@Valid @RequestBody ArrecadacaoPorTipoFiltroDTO filtro) {
        return ResponseEntity.ok(arrecadacaoService.consultaResumoArrecadacao(filtro));
    }

    @PostMapping("/arrecadacao-por-tipo-detalhe")
    public ResponseEntity<Page<ArrecadacaoPorTipoDetalheDTO>> consultaArrecadacaoPorTipoDetalhe(@Valid @RequestBody ArrecadacaoPorTipoFiltroDTO filtro,
                                                                                                 Pageable pageable) {
        // Only this variant takes a Pageable, bound from query parameters such as page and size,
        // and it returns a Page of detail rows.
        return ResponseEntity.ok(arrecadacaoService.consultaResumoArrecadacaoPorTipoDetalhe(filtro, pageable));
    }

}
