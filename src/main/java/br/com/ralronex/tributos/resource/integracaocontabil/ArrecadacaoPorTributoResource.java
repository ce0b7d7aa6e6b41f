/*
 * Maps one POST endpoint. It takes a validated FiltroArrecadacaoPorTributoDTO in the body plus
 * paging parameters from the query string, and returns the summary DTO that
 * ArrecadacaoPorTributoService builds from them.
 */
package br.com.ralronex.tributos.resource.integracaocontabil;

import br.com.ralronex.tributos.dto.FiltroArrecadacaoPorTributoDTO;
import br.com.ralronex.tributos.dto.integracaocontabil.ArrecadacaoPorTributoResumoDTO;
import br.com.ralronex.tributos.service.integracaocontabil.ArrecadacaoPorTributoService;

import javax.validation.Valid;

import org.springframework.data.domain.Pageable;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/arrecadacao-por-tributos")
public class ArrecadacaoPorTributoResource {

    /**
     * The field is not final, but the constructor is its only assignment.
     */
    private ArrecadacaoPorTributoService arrecadacaoPorTributoService;

    public ArrecadacaoPorTributoResource(ArrecadacaoPorTributoService arrecadacaoPorTributoService) {
        this.arrecadacaoPorTributoService = arrecadacaoPorTributoService;
    }


    @PostMapping("/consulta")
    public ResponseEntity<ArrecadacaoPorTributoResumoDTO> findArrecadacaoPorTributos(@RequestBody @Valid FiltroArrecadacaoPorTributoDTO filtro,
                                                                                     Pageable pageable) {

        // The Pageable is forwarded even though the response type is not a Page. How paging
        // applies is decided inside getArrecadacaoPorTributo.
        return ResponseEntity.ok(arrecadacaoPorTributoService.getArrecadacaoPorTributo(filtro, pageable));

    }

}
