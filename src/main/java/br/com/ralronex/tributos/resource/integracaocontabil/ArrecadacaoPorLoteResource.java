/*
 * Exposes two POST endpoints under /api/arrecadacao-por-lote. Both take the same validated
 * FiltroArrecadacaoPorLoteDTO body and pass it straight to ArrecadacaoPorLoteService. One returns
 * a single summary and the other a page of rows. The controller keeps no state besides the
 * injected service, so the two calls can be made in any order.
 */
package br.com.ralronex.tributos.resource.integracaocontabil;

import br.com.ralronex.tributos.dto.integracaocontabil.ArrecadacaoPorLoteDTO;
import br.com.ralronex.tributos.dto.integracaocontabil.FiltroArrecadacaoPorLoteDTO;
import br.com.ralronex.tributos.dto.integracaocontabil.ResumoArrecadacaoPorLoteDTO;
import br.com.ralronex.tributos.service.integracaocontabil.ArrecadacaoPorLoteService;

import javax.validation.Valid;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/arrecadacao-por-lote")
public class ArrecadacaoPorLoteResource {

    private final ArrecadacaoPorLoteService arrecadacaoPorLoteService;

    public ArrecadacaoPorLoteResource(ArrecadacaoPorLoteService arrecadacaoPorLoteService) {
        this.arrecadacaoPorLoteService = arrecadacaoPorLoteService;
    }

    @PostMapping("/resumo")
    public ResponseEntity<ResumoArrecadacaoPorLoteDTO> consultaArrecadacaoPorLote(@RequestBody @Valid FiltroArrecadacaoPorLoteDTO filtro) {
        return ResponseEntity.ok(arrecadacaoPorLoteService.resumo(filtro));
    }

    @PostMapping("/consulta")
    public ResponseEntity<Page<ArrecadacaoPorLoteDTO>> consulta(@RequestBody @Valid FiltroArrecadacaoPorLoteDTO filtro,
                                                                Pageable pageable) {
        // Paging comes from query parameters bound to Pageable, and the filter comes from the
        // body. Both reach consulta unchanged.
        return ResponseEntity.ok(arrecadacaoPorLoteService.consulta(filtro, pageable));
    }

}
