/*
 * Keeps the boletim answers of a property segment in step with a list of BoletimGeomaisDTO. The
 * stored rows are loaded once, and each incoming answer is matched to a stored row of the same
 * field. Matched rows are updated in place, new ones are saved, and whatever is left unmatched is
 * deleted at the end, all in one transaction.
 */
package br.com.ralronex.tributos.service;

import static br.com.ralronex.tributos.util.EloRequireNonNull.eloRequireNonNull;

import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.ModeloResposta;
import br.com.ralronex.tributos.domain.imobiliario.BoletimImobiliarioSegmento;
import br.com.ralronex.tributos.dto.integracaogeomais.BoletimGeomaisDTO;
import br.com.ralronex.tributos.repository.imobiliario.BoletimImobiliarioSegmentoRepository;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@RequiredArgsConstructor
public class BoletimImobiliarioSegmentoService extends CrudService<BoletimImobiliarioSegmento, Long> {

    private final BoletimImobiliarioSegmentoRepository boletimImobiliarioSegmentoRepository;

    public List<BoletimImobiliarioSegmento> findByIdImobiliarioSegmento(Long idImobiliarioSegmento) {
        return boletimImobiliarioSegmentoRepository.findByIdImobiliarioSegmento(idImobiliarioSegmento);
    }

    @Transactional
    public void deleteByIdImobiliarioSegmento(Long idImobiliarioSegmento) {
        // Loads the rows first and deletes them as entities, so nothing is removed when the
        // segment has none.
        boletimImobiliarioSegmentoRepository.deleteAll(findByIdImobiliarioSegmento(idImobiliarioSegmento));
    }

    /**
     * Makes the boletim of the segment hold the given answers, one per field: a field's stored
     * answer is updated, new fields are added and fields not sent are removed. Null leaves the
     * boletim as it is.
     */
    @Transactional
    public void merge(List<BoletimGeomaisDTO> boletim, Long idImobiliarioSegmento) {
        if (Objects.isNull(boletim)) {
            // Null means nothing was sent; an empty list instead goes on and deletes every stored
            // answer.
            return;
        }
        // A mutable copy: matched rows are taken out of it, so what remains at the end is exactly
        // what to delete.
        List<BoletimImobiliarioSegmento> restantes = new ArrayList<>(findByIdImobiliarioSegmento(idImobiliarioSegmento));
        boletim.forEach(dto -> {
            BoletimImobiliarioSegmento novo = new BoletimImobiliarioSegmento();
            // The model answer is resolved before matching because matching by field needs it.
            novo.setModeloResposta(findModeloResposta(dto));
            novo.setDescricaoResposta(dto.getDescricaoResposta());
            BoletimImobiliarioSegmento atual = restantes.stream()
                    .filter(existente -> existente.getModeloResposta().mesmoCampo(novo.getModeloResposta()))
                    .findFirst()
                    .orElse(null);
            if (Objects.isNull(atual)) {
                novo.setIdImobiliarioSegmento(idImobiliarioSegmento);
                boletimImobiliarioSegmentoRepository.save(novo);
            } else {
                // atual was loaded in this transaction, so whatever merge changes on it is written
                // at commit without a save call.
                atual.merge(novo);
                restantes.remove(atual);
            }
        });
        boletimImobiliarioSegmentoRepository.deleteAll(restantes);
    }

    private ModeloResposta findModeloResposta(BoletimGeomaisDTO dto) {
        return eloRequireNonNull(Objects.isNull(dto.getResposta()) ? null : getEm().find(ModeloResposta.class, dto.getResposta()),
                String.format("Resposta %s do boletim não localizada.", dto.getResposta()));
    }
}
