/*
 * Serves a GET endpoint that loads the reconciliation rows of the current principal entity between
 * two dates and returns them wrapped with a totalizer. The entity comes from the context service,
 * so callers send only the date range; the repository runs the query and
 * ConferenciaArquivoComTotalizadorDTO.from builds the totals.
 */
package br.com.ralronex.tributos.resource.simam;

import br.com.ralronex.tributos.dto.simam.ConferenciaArquivoComTotalizadorDTO;
import br.com.ralronex.tributos.dto.simam.ConferenciaArquivoDTO;
import br.com.ralronex.tributos.repository.simam.ConferenciaRepository;
import br.com.ralronex.tributos.service.ContextService;

import java.time.LocalDate;
import java.util.List;

import lombok.AllArgsConstructor;

import org.springframework.format.annotation.DateTimeFormat;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@AllArgsConstructor
@RestController
@RequestMapping("/api/conferencia-sim-am")
public class ConferenciaSimAmResource {

    private final ConferenciaRepository repository;
    private final ContextService contextService;

    /**
     * Mapped only when both dataInicial and dataFinal are present; each must be an ISO date such
     * as 2024-01-31, or binding fails before the method runs.
     */
    @GetMapping(params = {"dataInicial", "dataFinal"})
    public ResponseEntity<ConferenciaArquivoComTotalizadorDTO> getConferenciaPorData(@RequestParam @DateTimeFormat(iso = DateTimeFormat.ISO.DATE) LocalDate dataInicial,
                                                                                     @RequestParam @DateTimeFormat(iso = DateTimeFormat.ISO.DATE) LocalDate dataFinal) {
        // The entity is never taken from the request, so a caller can only see rows of the entity
        // bound to its own context.
        var entidade = contextService.getEntidadePrincipal();
        List<ConferenciaArquivoDTO> result = repository.getConferenciaByData(entidade, dataInicial, dataFinal);
        return ResponseEntity.ok(ConferenciaArquivoComTotalizadorDTO.from(result));
    }

}
