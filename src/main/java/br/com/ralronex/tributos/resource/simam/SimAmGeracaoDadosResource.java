/*
 * REST entry that hands a SIM-AM data request to the service and answers without a body.
 */
package br.com.ralronex.tributos.resource.simam;

import br.com.ralronex.tributos.dto.SimamGeracaoDadosDTO;
import br.com.ralronex.tributos.service.simam.SimAmGeracaoDadosService;

import lombok.RequiredArgsConstructor;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * Starts the generation of a SIM-AM data set; the job runs in the background.
 */
@RestController
@RequestMapping("/api/simam/geracao-dados")
@RequiredArgsConstructor
public class SimAmGeracaoDadosResource {

    private final SimAmGeracaoDadosService simAmGeracaoDadosService;

    @PostMapping
    public ResponseEntity<Void> iniciarTarefa(@RequestBody SimamGeracaoDadosDTO dados) throws Exception {
        simAmGeracaoDadosService.iniciarTarefa(dados);
        // 202 with no body: the caller gets no id or result here, only the acknowledgement that
        // iniciarTarefa returned without throwing; an exception from it propagates instead.
        return ResponseEntity.accepted().build();
    }
}
