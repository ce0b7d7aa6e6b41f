/*
 * Validates and persists street frontage records (LogradouroTestada) and the dynamic-field answers
 * attached to them. Saves go through beforeSave, which requires a district/sector/block, rejects a
 * duplicate of the same block, street and block face, and reloads the SetorQuadra before the base
 * CrudService continues. Deletes are blocked while a property record (cadastro imobiliário) points
 * at the record. Answers arrive grouped in a DTO, are flattened into RespostaLogradouro entities,
 * merged into the entity, validated under the LOGRADOURO functionality and saved. Both the read
 * path and the save path return the answers regrouped by getRespostasDTO.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.LogradouroTestada;
import br.com.ralronex.tributos.domain.SetorQuadra;
import br.com.ralronex.tributos.domain.camposdinamicos.FuncionalidadeCampo;
import br.com.ralronex.tributos.domain.camposdinamicos.RespostaLogradouro;
import br.com.ralronex.tributos.dto.LogradouroTestadaRespostaDTO;
import br.com.ralronex.tributos.dto.camposdinamicos.GrupoRespostasDTO;
import br.com.ralronex.tributos.repository.LogradouroTestadaRepository;
import br.com.ralronex.tributos.service.camposdinamicos.RespostaService;

import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.core.Authentication;
import org.springframework.stereotype.Service;

import static java.util.Objects.isNull;
import static java.util.Objects.nonNull;

@Service
@AllArgsConstructor(onConstructor = @__(@Autowired))
public class LogradouroTestadaService extends CrudService<LogradouroTestada, Long> {

    private final LogradouroTestadaRepository repository;
    private final CadastroImobiliarioService cadastroImobiliarioService;
    private final SetorQuadraService setorQuadraService;
    private final RespostaService respostaService;

    @Override
    protected void beforeSave(LogradouroTestada entity, Authentication authentication) {

        // The block is checked first because the conflict query and the reload below both read its
        // id.
        if (isNull(entity.getSetorQuadra())) {
            throw new EloValidationException(
                    String.format("O logradouro testada %d não possui o distrito/setor/quadra preenchido.", entity.getId())
            );
        }

        // The entity's own id is passed together with block, face and street; any row the query
        // returns rejects the save.
        List<LogradouroTestada> testadasComConflito = this.repository
                .existsLogradouroTestadaComConflito(entity.getId(), entity.getSetorQuadra().getId(),
                        entity.getFaceQuadra(), entity.getLogradouro().getId());

        if (!testadasComConflito.isEmpty()) {
            throw new EloValidationException("Já existe um registro com o mesmo distrito/setor/quadra/logradouro/face quadra.");
        }

        if(nonNull(entity.getSetorQuadra()) && nonNull(entity.getSetorQuadra().getId())) {
            // Replaces the SetorQuadra received on the entity, which may carry little more than
            // its id, with the instance findOne loads, so the saved entity references the loaded
            // block.
            SetorQuadra setorQuadra = setorQuadraService.findOne(entity.getSetorQuadra().getId());
            entity.setSetorQuadra(setorQuadra);
        }

        super.beforeSave(entity, authentication);
    }

    @Override
    protected void beforeDelete(LogradouroTestada entity, Authentication authentication) {
        super.beforeDelete(entity, authentication);

        // Checked after the base delete checks; a linked property record stops the delete.
        if(cadastroImobiliarioService.existsCadastroImobiliarioAssociadoLogradouroTestada(entity.getId())) {
            throw new EloValidationException("Esse logradouro testada já está associado à um cadastro imobiliário.");
        }
    }

    public LogradouroTestadaRespostaDTO findByIdLogradouroTestadaResposta(Long id) {
        return findById(id)
            .map(this::getRespostasDTO)
            .orElseThrow(() -> new EloValidationException(
                String.format("Não foi possível encontrar o logradouro testada com id: %d.", id))
            );
    }

    public LogradouroTestadaRespostaDTO saveRespostas(Long id, LogradouroTestadaRespostaDTO dto) {
        return findById(id)
            .map(logradouroTestadaFound -> {
                // Flattens every group's filled answers into one list, copying each into a new
                // RespostaLogradouro; the groups only shape the DTO.
                List<RespostaLogradouro> respostasConverted = new ArrayList<>();
                dto.getRespostasLogradouro().forEach(
                    grupoRespostasDTO -> grupoRespostasDTO.getRespostasPreenchidas().forEach(
                        resposta -> respostasConverted.add(resposta.copyTo(new RespostaLogradouro()))
                    )
                );
                logradouroTestadaFound.mergeRespostasLogradouro(respostasConverted);

                // Validation runs on the entity's full answer list after the merge, not only on
                // the incoming answers, and before save, so an invalid set is never persisted by
                // this method.
                respostaService.validaRespostas(logradouroTestadaFound.getRespostasLogradouro(), FuncionalidadeCampo.LOGRADOURO);
                // A null Authentication is passed to save here.
                LogradouroTestada logradouroTestadaSaved = save(logradouroTestadaFound, null);
                // The response is rebuilt from the stored answers rather than echoed from the
                // request.
                return getRespostasDTO(logradouroTestadaSaved);
            })
            .orElseThrow(() -> new EloValidationException(
                String.format("Não foi possível encontrar o logradouro testada com id: %d.", id))
            );
    }

    /**
     * Groups the answers stored for this record's id under the LOGRADOURO functionality and wraps
     * them with the entity in the response DTO; the lookup by id uses it too.
     */
    public LogradouroTestadaRespostaDTO getRespostasDTO(LogradouroTestada logradouroTestada) {
        final List<GrupoRespostasDTO> respostasAgrupadas =
            respostaService.getRespostasAgrupadas(FuncionalidadeCampo.LOGRADOURO, logradouroTestada.getId());

        return LogradouroTestadaRespostaDTO.of(logradouroTestada, respostasAgrupadas);
    }
}
