/*
 * Lists and batch-updates SIM-AM file records, delegating each call to a service chosen by record
 * type through ManutencaoArquivoSimAmFactory. The GET path turns exercicio into the year and
 * competencia into the month of a one-month date range and passes it with the search text and
 * paging to the service. The PUT path picks the service from the first record's type, updates the
 * whole list and answers 400 with the same list when any record reports an error.
 */
package br.com.ralronex.tributos.resource.simam;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.utils.DateUtils;
import br.com.ralronex.tributos.dto.simam.manutencaoarquivo.BaseArquivoSimAmDTO;
import br.com.ralronex.tributos.enums.TipoRegistroSimAm;
import br.com.ralronex.tributos.service.simam.manutencaoarquivo.ManutencaoArquivoSimAmFactory;
import br.com.ralronex.tributos.service.simam.manutencaoarquivo.ManutencaoArquivoSimAmService;

import java.time.LocalDate;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/manutencao-arquivo-sim-am")
public class ManutencaoArquivoSimAmResource {

    @Autowired
    private ManutencaoArquivoSimAmFactory manutencaoArquivoSimAmFactory;

    @GetMapping
    public ResponseEntity<Page<BaseArquivoSimAmDTO>> findArquivos(@RequestParam("exercicio") Long exercicio,
                                                                  @RequestParam("competencia") Long competencia,
                                                                  @RequestParam("tipo-registro") Long tipoRegistroSimAm,
                                                                  @RequestParam(value = "search", defaultValue = "", required = false) String search,
                                                                  Pageable pageable
    ) {

        // The numeric tipo-registro parameter is mapped to the enum first, and the factory returns
        // the service for that type.
        ManutencaoArquivoSimAmService<BaseArquivoSimAmDTO> service = manutencaoArquivoSimAmFactory.getService(TipoRegistroSimAm.getByCodigo(tipoRegistroSimAm));
        // Year and month come straight from exercicio and competencia, while the day of month
        // comes from DateUtils, which takes month before year; a competencia outside 1 to 12 makes
        // LocalDate.of throw DateTimeException.
        LocalDate dataInicial = LocalDate.of(exercicio.intValue(), competencia.intValue(), DateUtils.firstDayOfMonth(competencia.intValue(), exercicio.intValue()).getDayOfMonth());
        LocalDate dataFinal = LocalDate.of(exercicio.intValue(), competencia.intValue(), DateUtils.lastDayOfMonth(competencia.intValue(), exercicio.intValue()).getDayOfMonth());
        return ResponseEntity.ok(service.find(search, dataInicial, dataFinal, pageable));
    }

    @PutMapping
    public ResponseEntity<List<BaseArquivoSimAmDTO>> updateArquivos(@RequestBody List<BaseArquivoSimAmDTO> arquivos) {
        // Only the first record's type selects the service, so every record in the list is handled
        // by that one service; an empty list throws EloValidationException before any update.
        ManutencaoArquivoSimAmService<BaseArquivoSimAmDTO> service = manutencaoArquivoSimAmFactory.getService(arquivos.stream().findFirst()
                .orElseThrow(() -> new EloValidationException("A lista de arquivos a serem alterados não pode estar vazia."))
                .getTipoRegistroSimAm());

        List<BaseArquivoSimAmDTO> baseArquivoSimAmDTOS = service.updateAll(arquivos);
        // The response status depends on the per-record error flag: a single failing record turns
        // the whole answer into 400, but the body still carries every record so the client can see
        // which ones failed.
        if (baseArquivoSimAmDTOS.stream().anyMatch(BaseArquivoSimAmDTO::hasError)) {
            return ResponseEntity.badRequest().body(baseArquivoSimAmDTOS);
        }
        return ResponseEntity.ok(baseArquivoSimAmDTOS);

    }

}
