/*
 * Adds two read endpoints for IntegracaoPatrimonial on top of whatever
 * ReadOnlyResource<IntegracaoPatrimonial, Long> provides. Both delegate to
 * IntegracaoPatrimonialService. One returns totals by movement type for a single integration, and
 * the other returns a totalizer for an optional search string.
 */
package br.com.ralronex.tributos.resource.integracaocontabil;

import br.com.ralronex.core.resource.support.ReadOnlyResource;
import br.com.ralronex.tributos.domain.integracaocontabil.IntegracaoPatrimonial;
import br.com.ralronex.tributos.domain.integracaocontabil.IntegracaoPatrimonialPorTipoMovimentoDTO;
import br.com.ralronex.tributos.dto.integracaocontabil.TotalizadorIntegracaoPatrimonialDTO;
import br.com.ralronex.tributos.service.integracaocontabil.IntegracaoPatrimonialService;

import java.util.List;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/integracao-patrimonial")
public class IntegracaoPatrimonialResource extends ReadOnlyResource<IntegracaoPatrimonial, Long> {

    private final IntegracaoPatrimonialService integracaoPatrimonialService;

    public IntegracaoPatrimonialResource(IntegracaoPatrimonialService integracaoPatrimonialService) {
        this.integracaoPatrimonialService = integracaoPatrimonialService;
    }

    @GetMapping("/{id}/totais-tipo-movimento")
    public ResponseEntity<List<IntegracaoPatrimonialPorTipoMovimentoDTO>> findTotaisPorTipoMovimentoAndId(@PathVariable("id") Long id) {
        // The id is the Long key named by ReadOnlyResource's second type argument. The list is
        // wrapped in a 200 response unchanged.
        return ResponseEntity.ok(integracaoPatrimonialService.findTotaisPorTipoMovimentoAndId(id));
    }

    @GetMapping("/total-search")
    public ResponseEntity<TotalizadorIntegracaoPatrimonialDTO> getTotalSearch(@RequestParam(value = "search", required = false) String search) {
        // search is optional, so getTotalSearch receives null when the query parameter is absent
        // and must accept it.
        return ResponseEntity.ok(integracaoPatrimonialService.getTotalSearch(search));
    }

}
