/*
 * Read-only endpoints for modelogrupo records, delegating to ModeloGrupoGeomaisService: a page of
 * all groups, one group by id, and the fields of a group. Group entities are converted here with
 * ModeloGrupoGeomaisDTO::from. The field list already arrives as ModeloCampoGeomaisDTO, the same
 * type served by the modelocampo endpoints. A missing group id raises EloValidationException with
 * a formatted message.
 */
package br.com.ralronex.tributos.resource.integracaogeomais;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.dto.integracaogeomais.ModeloCampoGeomaisDTO;
import br.com.ralronex.tributos.dto.integracaogeomais.ModeloGrupoGeomaisDTO;
import br.com.ralronex.tributos.service.integracaogeomais.ModeloGrupoGeomaisService;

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
@RequestMapping("/api/elogeo/modelo/grupo")
public class ModeloGrupoGeomaisResource {

    private final ModeloGrupoGeomaisService modeloGrupoGeomaisService;

    public ModeloGrupoGeomaisResource(ModeloGrupoGeomaisService modeloGrupoGeomaisService) {
        this.modeloGrupoGeomaisService = modeloGrupoGeomaisService;
    }

    @ApiOperation("Retorna uma lista de grupos de modelos")
    @GetMapping
    public ResponseEntity<Page<ModeloGrupoGeomaisDTO>> findAll(Pageable page) {
        // Page.map applies ModeloGrupoGeomaisDTO::from to each entity and keeps the paging
        // metadata, so the client still sees total pages and elements.
        Page<ModeloGrupoGeomaisDTO> grupos = modeloGrupoGeomaisService.findAll(page).map(ModeloGrupoGeomaisDTO::from);
        return ResponseEntity.ok(grupos);
    }

    @ApiOperation("Retorna um modelogrupo em específico")
    @GetMapping("/{id}")
    public ResponseEntity<ModeloGrupoGeomaisDTO> findById(@PathVariable Long id) {
        // The Optional is mapped before orElseThrow, so the exception is raised only when no
        // entity exists for the id. For id 3 the message ends "com o id '3'.".
        ModeloGrupoGeomaisDTO modeloGrupoGeomaisDTO = modeloGrupoGeomaisService.findById(id).map(ModeloGrupoGeomaisDTO::from)
                .orElseThrow(()-> new EloValidationException(String.format("Não foi possível encontrar o Modelo Grupo com o id '%d'.", id)));
        return ResponseEntity.ok(modeloGrupoGeomaisDTO);
    }

    @ApiOperation("Retorna os campos de um modelogrupo")
    @GetMapping("/{id}/campos")
    public ResponseEntity<List<ModeloCampoGeomaisDTO>> findCamposByIdGrupo(@PathVariable Long id) {
        // The service already returns field DTOs for the group. This method has no existence
        // check, so an unknown group id yields whatever the service returns, possibly an empty
        // list.
        return ResponseEntity.ok(modeloGrupoGeomaisService.findCamposByIdGrupo(id));
    }

}
