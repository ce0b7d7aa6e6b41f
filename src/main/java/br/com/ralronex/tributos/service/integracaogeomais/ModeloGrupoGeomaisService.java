/*
 * Read-only service over ModeloGrupo that also lists a group's fields. findCamposByIdGrupo fetches
 * the ModeloCampo rows of the grupo with the given id, ordered by id, and maps each one to a
 * ModeloCampoGeomaisDTO. An id with no rows gives an empty list.
 */
package br.com.ralronex.tributos.service.integracaogeomais;

import br.com.ralronex.core.service.support.ReadOnlyService;
import br.com.ralronex.tributos.domain.ModeloGrupo;
import br.com.ralronex.tributos.dto.integracaogeomais.ModeloCampoGeomaisDTO;
import br.com.ralronex.tributos.repository.integracaogeomais.ModeloCampoRepository;

import java.util.List;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
public class ModeloGrupoGeomaisService extends ReadOnlyService<ModeloGrupo, Long> {

    private final ModeloCampoRepository modeloCampoRepository;

    public List<ModeloCampoGeomaisDTO> findCamposByIdGrupo(Long idGrupo) {
        return modeloCampoRepository.findByGrupoIdOrderById(idGrupo).stream()
                .map(ModeloCampoGeomaisDTO::from)
                .collect(Collectors.toList());
    }
}
