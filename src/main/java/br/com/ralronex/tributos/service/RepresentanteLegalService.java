/*
 * Handles legal representatives of a cadastro mobiliário through DTOs: listing them for one
 * record, creating, updating and deleting. Both writes convert the DTO to an entity and run the
 * same validation, which rejects a future date and a person already linked to the same record.
 * Update then merges the incoming data into the stored entity before saving.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.domain.mobiliario.RepresentanteLegal;
import br.com.ralronex.tributos.dto.RepresentanteLegalDTO;
import br.com.ralronex.tributos.repository.RepresentanteLegalRepository;

import java.time.LocalDate;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.springframework.stereotype.Service;

@Service
public class RepresentanteLegalService {

    private final CadastroMobiliarioService cadastroMobiliarioService;
    private final RepresentanteLegalRepository representanteLegalRepository;

    public RepresentanteLegalService(CadastroMobiliarioService cadastroMobiliarioService, RepresentanteLegalRepository representanteLegalRepository) {
        this.cadastroMobiliarioService = cadastroMobiliarioService;
        this.representanteLegalRepository = representanteLegalRepository;
    }

    /**
     * Returns the record's representatives highest id first, e.g. ids 3, 7, 5 come back as 7, 5,
     * 3. An unknown record yields an empty list.
     */
    public List<RepresentanteLegalDTO> getByCadastroMobiliarioId(Long idCadastroMobiliario) {
        return cadastroMobiliarioService.findById(idCadastroMobiliario)
                .map(cadastroMobiliario -> cadastroMobiliario.getRepresentantesLegais()
                        .stream()
                        .map(RepresentanteLegalDTO::from)
                        .sorted(Comparator.comparing(RepresentanteLegalDTO::getId).reversed())
                        .collect(Collectors.toList()))
                .orElse(Collections.emptyList());
    }

    public RepresentanteLegalDTO save(RepresentanteLegalDTO representanteLegalDTO) {
        RepresentanteLegal representanteLegal = RepresentanteLegal.from(representanteLegalDTO);

        // A null original makes validate run the duplicate-person check for every new
        // representative.
        validate(representanteLegal, null);

        return RepresentanteLegalDTO.from(representanteLegalRepository.save(representanteLegal));
    }

    /**
     * Validation runs before the id comparison, so a date or duplicate error is reported ahead of
     * an id mismatch. The path id and the DTO's id must match, and the saved entity is the stored
     * one with the incoming values merged in.
     */
    public RepresentanteLegalDTO update(Long idRepresentanteLegal, RepresentanteLegalDTO representanteLegalDTO) {
        RepresentanteLegal representanteLegalToMerge = RepresentanteLegal.from(representanteLegalDTO);
        RepresentanteLegal representanteLegalFound = representanteLegalRepository.findOne(idRepresentanteLegal);

        validate(representanteLegalToMerge, representanteLegalFound);

        if (!representanteLegalToMerge.getId().equals(representanteLegalFound.getId())) {
            throw new EloValidationException("Para atualizar os dados, os cadastros devem ser os mesmos.");
        }

        return RepresentanteLegalDTO.from(representanteLegalRepository.save(representanteLegalFound.merge(representanteLegalToMerge)));
    }

    /**
     * The date may equal today but not be later. On update, the duplicate check is skipped when
     * the person is unchanged, since that person is already in the list. The check also passes
     * when the cadastro mobiliário cannot be found.
     */
    private void validate(RepresentanteLegal representanteLegal, RepresentanteLegal representanteLegalOriginal) {
        if (representanteLegal.getData().isAfter(LocalDate.now())) {
            throw new EloValidationException("A data informada deve ser menor ou igual a atual.");
        }

        if (
                (Objects.isNull(representanteLegalOriginal) || !representanteLegal.getPessoa().getId().equals(representanteLegalOriginal.getPessoa().getId()))
                        && cadastroMobiliarioService.findById(representanteLegal.getCadastroMobiliario().getId())
                        .map(cadastroMobiliario -> cadastroMobiliario.getRepresentantesLegais()
                                .stream()
                                .anyMatch(representanteLegalInner -> representanteLegalInner.getPessoa().getId().equals(representanteLegal.getPessoa().getId())))
                        .orElse(false)
        ) {
            throw new EloValidationException("Representante já vinculado a este cadastro mobiliario.");
        }
    }

    /**
     * An unknown id raises EloValidationException instead of deleting nothing.
     */
    public void delete(Long idRepresentanteLegal) {
        RepresentanteLegal representanteLegal = representanteLegalRepository.findById(idRepresentanteLegal)
                .orElseThrow(() -> new EloValidationException(String.format("Representante legal com id %d não encontrado", idRepresentanteLegal)));

        representanteLegalRepository.delete(representanteLegal);
    }
}
