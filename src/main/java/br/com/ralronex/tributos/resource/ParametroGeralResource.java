/*
 * REST endpoints under /api/parametros-gerais for general parameters, built on CrudResource with a
 * Long key. The one added handler looks a parameter up by module and name.
 */
package br.com.ralronex.tributos.resource;

import br.com.ralronex.core.resource.support.CrudResource;
import br.com.ralronex.tributos.domain.ParametroGeral;
import br.com.ralronex.tributos.service.ParametroGeralService;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/parametros-gerais")
public class ParametroGeralResource extends CrudResource<ParametroGeral, Long> {

    private final ParametroGeralService parametroGeralService;

    public ParametroGeralResource(final ParametroGeralService parametroGeralService) {
        this.parametroGeralService = parametroGeralService;
    }

    /**
     * Because of the params condition, this handler matches only when both modulo and parametro
     * are present.
     */
    @GetMapping(params = {"modulo", "parametro"})
    public ResponseEntity<ParametroGeral> findOne(
        @RequestParam("modulo") final String modulo,
        @RequestParam("parametro") final String parametro
    ) {
        // The service takes its arguments as (parametro, modulo), the reverse of the request
        // parameter order, so swapping them here would look up the wrong entry.
        return ResponseEntity.ok(parametroGeralService.findByParametroAndModulo(parametro, modulo));
    }

}
