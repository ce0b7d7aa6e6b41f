/*
 * Read-only service over ModeloCampo that also lists a field's answers. findRespostaByIdCampo
 * fetches the ModeloResposta rows of the campo with the given id, ordered by id, and maps each one
 * to a ModeloRespostaGeomaisDTO. An id with no rows gives an empty list.
 */
package br.com.ralronex.tributos.service.integracaogeomais;

import br.com.ralronex.core.service.support.ReadOnlyService;
import br.com.ralronex.tributos.domain.ModeloCampo;
import br.com.ralronex.tributos.dto.integracaogeomais.ModeloRespostaGeomaisDTO;
import br.com.ralronex.tributos.repository.integracaogeomais.ModeloRespostaRepository;

import java.util.List;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
public class ModeloCampoGeomaisService extends ReadOnlyService<ModeloCampo, Long> {

    private final ModeloRespostaRepository modeloRespostaRepository;

    public List<ModeloRespostaGeomaisDTO> findRespostaByIdCampo(Long idCampo) {
        return modeloRespostaRepository.findByCampoIdOrderById(idCampo).stream()
                .map(ModeloRespostaGeomaisDTO::from)
                .collect(Collectors.toList());
    }
}
