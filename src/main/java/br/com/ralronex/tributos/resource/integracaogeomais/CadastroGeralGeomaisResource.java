/*
 * Exposes create, read and update endpoints for property registrations under /api/elogeo/cadastro,
 * all delegating to CadastroImobiliarioElogeoService. Reads return CadastroGeralGeomaisDTO and
 * writes accept CadastroGeralPostGeomaisDTO. Create and update share the single service method
 * saveGeomaisDTO, which tells them apart by a Boolean flag and an optional cadastroGeral key. The
 * Swagger descriptions come from @ApiOperation.
 */
package br.com.ralronex.tributos.resource.integracaogeomais;

import br.com.ralronex.tributos.dto.integracaogeomais.CadastroGeralGeomaisDTO;
import br.com.ralronex.tributos.dto.integracaogeomais.CadastroGeralPostGeomaisDTO;
import br.com.ralronex.tributos.service.integracaogeomais.CadastroImobiliarioElogeoService;

import io.swagger.annotations.ApiOperation;

import java.net.URI;

import javax.validation.Valid;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/elogeo/cadastro")
public class CadastroGeralGeomaisResource {

    private final CadastroImobiliarioElogeoService cadastroImobiliarioElogeoService;

    public CadastroGeralGeomaisResource(CadastroImobiliarioElogeoService cadastroImobiliarioElogeoService) {
        this.cadastroImobiliarioElogeoService = cadastroImobiliarioElogeoService;
    }

    @ApiOperation("Retorna uma lista de todos os cadastros imobiliários")
    @GetMapping
    public ResponseEntity<Page<CadastroGeralGeomaisDTO>> findAllDTO(Pageable page) {
        // Paging parameters bind to Pageable from the query string, and the service returns the
        // page already mapped to DTOs.
        return ResponseEntity.ok(cadastroImobiliarioElogeoService.findAllGeomaisDTO(page));
    }

    @ApiOperation("Retorna um cadastro imobiliário em específico")
    @GetMapping("/imobiliario/{cadastroGeral}")
    public ResponseEntity<CadastroGeralGeomaisDTO> findByCadastroGeralGeomaisDTO(@PathVariable Long cadastroGeral) {
        // The cadastroGeral path value is the lookup key. The response is always 200 with whatever
        // the service returns, so a missing record is up to the service.
        return ResponseEntity.ok(cadastroImobiliarioElogeoService.findByCadastroGeralGeomaisDTO(cadastroGeral));
    }

    @ApiOperation("Altera um cadastro imobiliário existente")
    @PutMapping("/{cadastroGeral}")
    public ResponseEntity<CadastroGeralGeomaisDTO> update(@PathVariable Long cadastroGeral,
                                          @RequestBody @Valid CadastroGeralPostGeomaisDTO cadastroGeralPostGeomaisDTO) {
        // Boolean.FALSE together with the path key tells saveGeomaisDTO this is an update. The key
        // is taken from the URL, not from the body.
        return ResponseEntity.ok(cadastroImobiliarioElogeoService.saveGeomaisDTO(cadastroGeralPostGeomaisDTO, Boolean.FALSE, cadastroGeral));
    }

    @ApiOperation("Grava um novo cadastro imobiliário")
    @PostMapping
    public ResponseEntity<CadastroGeralGeomaisDTO> save(@RequestBody @Valid CadastroGeralPostGeomaisDTO cadastroGeralPostGeomaisDTO) {
        // Boolean.TRUE with a null key tells saveGeomaisDTO to create, mirroring the update call
        // above. The result is sent back with status 201 through ResponseEntity.created.
        return ResponseEntity.created(URI.create("")).body(cadastroImobiliarioElogeoService.saveGeomaisDTO(cadastroGeralPostGeomaisDTO, Boolean.TRUE, null));
    }

}
