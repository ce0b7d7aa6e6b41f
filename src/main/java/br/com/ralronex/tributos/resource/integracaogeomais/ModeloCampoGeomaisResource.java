/*
 * Read-only endpoints for modelocampo records: a page of all of them, one by id, and the answers
 * that belong to one. Entities from ModeloCampoGeomaisService are converted here with
 * ModeloCampoGeomaisDTO::from. The answer list is the exception, because the service already
 * returns it as DTOs. An unknown id in findById becomes an EloValidationException rather than a
 * 404 built by this controller.
 */
package br.com.ralronex.tributos.resource.integracaogeomais;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.dto.integracaogeomais.ModeloCampoGeomaisDTO;
import br.com.ralronex.tributos.dto.integracaogeomais.ModeloRespostaGeomaisDTO;
import br.com.ralronex.tributos.service.integracaogeomais.ModeloCampoGeomaisService;

import io.swagger.annotations.ApiOperation;

import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/elogeo/modelo/campo")
public class ModeloCampoGeomaisResource {

    private final ModeloCampoGeomaisService modeloCampoGeomaisService;

    public ModeloCampoGeomaisResource(ModeloCampoGeomaisService modeloCampoGeomaisService) {
        this.modeloCampoGeomaisService = modeloCampoGeomaisService;
    }

    @ApiOperation("Retorna uma lista de modelocampo")
    @GetMapping
    public ResponseEntity<Page<ModeloCampoGeomaisDTO>> findAll(Pageable page) {
        // Page.map converts each entity while keeping the page's number, size and total count.
        return ResponseEntity.ok(modeloCampoGeomaisService.findAll(page).map(ModeloCampoGeomaisDTO::from));
    }

    @ApiOperation("Retorna um modelocampo em específico")
    @GetMapping("/{id}")
    public ResponseEntity<ModeloCampoGeomaisDTO> findById(@PathVariable Long id) {
        // %d formats the Long id into the message; for id 7 it reads "...com o id '7'.". The HTTP
        // status that EloValidationException produces is not set by this controller.
        return ResponseEntity.ok(modeloCampoGeomaisService.findById(id).map(ModeloCampoGeomaisDTO::from)
                .orElseThrow(() -> new EloValidationException(String.format("Não foi possível encontrar o Modelo Campo com o id '%d'.", id))));
    }

    @ApiOperation("Retorna um lista das respostas de um determinado modelocampo")
    @GetMapping("/{id}/respostas")
    public ResponseEntity<List<ModeloRespostaGeomaisDTO>> findRespostaByIdCampo(@PathVariable Long id) {
        // The service returns DTOs directly, and unlike findById this method does not check
        // whether the field id exists.
        return ResponseEntity.ok(modeloCampoGeomaisService.findRespostaByIdCampo(id));
    }

}
