/*
 * Read-only endpoints for modeloresposta records: a page of all of them and one by id. Both map
 * entities from ModeloRespostaGeomaisService to ModeloRespostaGeomaisDTO with
 * ModeloRespostaGeomaisDTO::from. An unknown id raises EloValidationException.
 */
package br.com.ralronex.tributos.resource.integracaogeomais;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.dto.integracaogeomais.ModeloRespostaGeomaisDTO;
import br.com.ralronex.tributos.service.integracaogeomais.ModeloRespostaGeomaisService;

import io.swagger.annotations.ApiOperation;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * The mapping has no leading slash. Spring MVC adds one, so it resolves like the sibling
 * /api/elogeo/modelo paths.
 */
@RestController
@RequestMapping("api/elogeo/modelo/resposta")
public class ModeloRespostaGeomaisResource {

    private final ModeloRespostaGeomaisService modeloRespostaGeomaisService;

    public ModeloRespostaGeomaisResource(ModeloRespostaGeomaisService modeloRespostaGeomaisService) {
        this.modeloRespostaGeomaisService = modeloRespostaGeomaisService;
    }

    @ApiOperation("Retorna um lista de modeloresposta")
    @GetMapping
    public ResponseEntity<Page<ModeloRespostaGeomaisDTO>> findAll(Pageable page) {
        // Page.map converts every entity in the page while keeping its number, size and total
        // count.
        return ResponseEntity.ok(modeloRespostaGeomaisService.findAll(page).map(ModeloRespostaGeomaisDTO::from));
    }

    @ApiOperation("Retorna um modeloresposta em específico")
    @GetMapping("/{id}")
    public ResponseEntity<ModeloRespostaGeomaisDTO> findById(@PathVariable Long id) {
        // Mapping happens before orElseThrow, so the exception fires only for an empty Optional.
        // The Long id is formatted into the message with %d.
        return ResponseEntity.ok(modeloRespostaGeomaisService.findById(id).map(ModeloRespostaGeomaisDTO::from)
                .orElseThrow(() -> new EloValidationException(String.format("Não foi possível encontrar o Modelo Resposta com o id '%d'.", id))));
    }

}
