/*
 * Guards deduction reasons (motivos de dedução) against change once they have accounting
 * movements. validaMotivoMovimentacao raises a MotivoDeducaoException with HTTP 400 when the
 * repository reports a movement, and the same check runs in beforeEdit, beforeDelete and
 * findByMotivoId.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.MotivoDeducao;
import br.com.ralronex.tributos.dto.MotivoDeducaoDTO;
import br.com.ralronex.tributos.exception.MotivoDeducaoException;
import br.com.ralronex.tributos.repository.MotivoDeducaoRepository;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.http.HttpStatus;
import org.springframework.security.core.Authentication;
import org.springframework.stereotype.Service;

@Service
public class MotivoDeducaoService extends CrudService<MotivoDeducao, Long> {

    private final MotivoDeducaoRepository motivoDeducaoRepository;

    public MotivoDeducaoService(MotivoDeducaoRepository motivoDeducaoRepository) {
        this.motivoDeducaoRepository = motivoDeducaoRepository;
    }

    public MotivoDeducao findByMotivoId(Long id) {
        // The check runs before the lookup, so a reason already used in movements is reported as
        // not editable instead of being returned.
        validaMotivoMovimentacao(id);

        return getCrudRepository().findOne(id);
    }

    public void validaMotivoMovimentacao(Long motivoId) {
        Boolean motivoDeducao = motivoDeducaoRepository.existsMotivoMovimentacao(motivoId);

        // Unboxes the repository's Boolean; true means a movement exists for this id.
        if (motivoDeducao) {
            throw new MotivoDeducaoException(HttpStatus.BAD_REQUEST,
                    String.format("Não é possível alterar o motivo %d, pois já existe movimentação contábil", motivoId));
        }
    }

    public Page<MotivoDeducaoDTO> findByEntidadeExercicioAndDescricao(Long exercicio, Long entidade, String descricao, Pageable pageable){
        return motivoDeducaoRepository.findByEntidadeExercicioAndDescricao(exercicio, entidade, descricao, pageable);
    }

    @Override
    protected void beforeDelete(MotivoDeducao entity, Authentication authentication) {
        super.beforeDelete(entity, authentication);

        // Same guard as for editing: a used reason can be neither changed nor removed.
        validaMotivoMovimentacao(entity.getId());
    }

    @Override
    protected void beforeEdit(MotivoDeducao entity) {
        super.beforeEdit(entity);

        validaMotivoMovimentacao(entity.getId());
    }
}
