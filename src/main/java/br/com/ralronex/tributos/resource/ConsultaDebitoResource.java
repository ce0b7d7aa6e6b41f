/*
 * REST entry for the debt query. A POST hands the filter to the job starter and returns at once.
 * The GET endpoints then read the summary, the paged debts and the stored filter through the batch
 * service, all keyed by the id the POST returned. That id is the only link between the two halves,
 * so the job must be started with it as its idConsulta parameter or the reads have nothing to
 * address.
 */
package br.com.ralronex.tributos.resource;

import br.com.ralronex.tributos.dto.ConsultaDebitoItemDTO;
import br.com.ralronex.tributos.dto.ConsultaDebitoValoresDTO;
import br.com.ralronex.tributos.dto.FiltroConsultaDebitoDTO;
import br.com.ralronex.tributos.service.ConsultaDebitoBatchService;
import br.com.ralronex.tributos.service.batch.ConsultaDebitoJobStarter;

import lombok.RequiredArgsConstructor;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * Starts the debt query (a batch job) for the signed-in user and reads its result by the query's id.
 */
@RestController
@RequestMapping("/api/consulta-debitos")
@RequiredArgsConstructor
public class ConsultaDebitoResource {

    private final ConsultaDebitoJobStarter consultaDebitoJobStarter;

    private final ConsultaDebitoBatchService consultaDebitoBatchService;

    /**
     * The job runs in the background; the answer is the id of the query its results are read by.
     */
    @PostMapping
    public ResponseEntity<Long> iniciar(@RequestBody FiltroConsultaDebitoDTO filtro) throws Exception {
        // The status is 202 Accepted because the job may still be running; the id is read back
        // from the job's own parameters under the key idConsulta.
        return ResponseEntity.accepted().body(consultaDebitoJobStarter.startJob(filtro).getJobParameters().getLong("idConsulta"));
    }

    @GetMapping("/{idConsulta}/resumo")
    public ResponseEntity<ConsultaDebitoValoresDTO> getResumo(@PathVariable Long idConsulta) {
        return ResponseEntity.ok(consultaDebitoBatchService.getResumo(idConsulta));
    }

    @GetMapping("/{idConsulta}/debitos")
    public ResponseEntity<Page<ConsultaDebitoItemDTO>> getDebitos(@PathVariable Long idConsulta,
                                                                  @RequestParam(required = false) String tipoAgrupamento, Pageable pageable) {
        // tipoAgrupamento is optional and reaches the service as null when absent; paging and
        // sorting come from the Pageable that Spring builds from the request.
        return ResponseEntity.ok(consultaDebitoBatchService.getDebitos(idConsulta, tipoAgrupamento, pageable));
    }

    @GetMapping("/{idConsulta}/filtro")
    public ResponseEntity<FiltroConsultaDebitoDTO> getFiltro(@PathVariable Long idConsulta) throws Exception {
        return ResponseEntity.ok(consultaDebitoBatchService.getFiltro(idConsulta));
    }
}
