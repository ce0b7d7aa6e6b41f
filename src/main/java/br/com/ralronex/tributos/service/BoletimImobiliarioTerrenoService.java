/*
 * Reconciles the land boletim of a cadastro imobiliário with a list of BoletimGeomaisDTO answers.
 * The stored rows are loaded once, and each incoming answer either updates the stored row of the
 * same field or is saved as a new row. Rows left unmatched are deleted, all within one
 * transaction.
 */
package br.com.ralronex.tributos.service;

import static br.com.ralronex.tributos.util.EloRequireNonNull.eloRequireNonNull;

import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.ModeloResposta;
import br.com.ralronex.tributos.domain.imobiliario.BoletimImobiliarioTerreno;
import br.com.ralronex.tributos.dto.integracaogeomais.BoletimGeomaisDTO;
import br.com.ralronex.tributos.repository.imobiliario.BoletimImobiliarioTerrenoRepository;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@RequiredArgsConstructor
public class BoletimImobiliarioTerrenoService extends CrudService<BoletimImobiliarioTerreno, Long> {

    private final BoletimImobiliarioTerrenoRepository boletimImobiliarioTerrenoRepository;

    public List<BoletimImobiliarioTerreno> findByIdCadastroImobiliario(Long idCadastroImobiliario) {
        return boletimImobiliarioTerrenoRepository.findByIdCadastroImobiliario(idCadastroImobiliario);
    }

    /**
     * Makes the land boletim of the cadastro hold the given answers, one per field: a field's
     * stored answer is updated, new fields are added and fields not sent are removed. Null leaves
     * the boletim as it is.
     */
    @Transactional
    public void merge(List<BoletimGeomaisDTO> boletim, Long idCadastroImobiliario) {
        if (Objects.isNull(boletim)) {
            // Null skips everything; an empty list removes all of the cadastro's land answers.
            return;
        }
        // Copied so that removing matched rows does not touch the list the repository returned.
        List<BoletimImobiliarioTerreno> restantes = new ArrayList<>(findByIdCadastroImobiliario(idCadastroImobiliario));
        boletim.forEach(dto -> {
            BoletimImobiliarioTerreno novo = new BoletimImobiliarioTerreno();
            novo.setModeloResposta(findModeloResposta(dto));
            novo.setDescricaoResposta(dto.getDescricaoResposta());
            // Matching uses mesmoCampo on the model answers, and the first stored row it accepts
            // wins.
            BoletimImobiliarioTerreno atual = restantes.stream()
                    .filter(existente -> existente.getModeloResposta().mesmoCampo(novo.getModeloResposta()))
                    .findFirst()
                    .orElse(null);
            if (Objects.isNull(atual)) {
                // Only new rows get the cadastro id set; a matched row keeps its own.
                novo.setIdCadastroImobiliario(idCadastroImobiliario);
                boletimImobiliarioTerrenoRepository.save(novo);
            } else {
                atual.merge(novo);
                restantes.remove(atual);
            }
        });
        // Runs after the loop, so only rows that no incoming answer claimed are deleted; for
        // example, stored fields A, B and C with incoming A and D update A, add D and delete B and
        // C.
        boletimImobiliarioTerrenoRepository.deleteAll(restantes);
    }

    private ModeloResposta findModeloResposta(BoletimGeomaisDTO dto) {
        // A missing resposta id and an unknown one both reach eloRequireNonNull as null, with the
        // id in the message.
        return eloRequireNonNull(Objects.isNull(dto.getResposta()) ? null : getEm().find(ModeloResposta.class, dto.getResposta()),
                String.format("Resposta %s do boletim não localizada.", dto.getResposta()));
    }
}
