/*
 * Creates, finds and updates CadastroGeralIsencao records tied to a CadastroGeral. Create swaps
 * the incoming cadastro for the stored one after checking that it exists and is not logically
 * excluded. Update loads the existing isencao, refuses it when its cadastro is logically excluded,
 * and copies only the year, end and reason. Both persist through the inherited CrudService save.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.CadastroGeral;
import br.com.ralronex.tributos.domain.CadastroGeralIsencao;
import br.com.ralronex.tributos.repository.CadastroGeralIsencaoRepository;

import java.util.List;
import java.util.Objects;
import java.util.Optional;

import org.springframework.data.domain.Sort;
import org.springframework.stereotype.Service;

@Service
public class CadastroGeralIsencaoService extends CrudService<CadastroGeralIsencao, Long> {

    private final CadastroGeralIsencaoRepository cadastroGeralIsencaoRepository;

    private final CadastroGeralService cadastroGeralService;

    public CadastroGeralIsencaoService(CadastroGeralIsencaoRepository cadastroGeralIsencaoRepository,
                                       CadastroGeralService cadastroGeralService) {
        this.cadastroGeralIsencaoRepository = cadastroGeralIsencaoRepository;
        this.cadastroGeralService = cadastroGeralService;
    }

    /**
     * Lists every isencao of the given cadastro id, ordered by the caller's Sort.
     */
    public List<CadastroGeralIsencao> findByCadastroGeralId(Long id, Sort sort) {
        return cadastroGeralIsencaoRepository.findByCadastroGeralId(id, sort);
    }

    /**
     * Looks up the isencao for the given cadastro and isencao pair; the result is empty when no
     * such row exists.
     */
    public Optional<CadastroGeralIsencao> findByCadastroGeralIdAndIsencaoId(Long id, Long isencao) {
        return cadastroGeralIsencaoRepository.findByCadastroGeralIdAndIsencaoId(id, isencao);
    }

    public CadastroGeralIsencao create(CadastroGeralIsencao isencao) {
        // Only the id of the incoming cadastroGeral is used; before saving, it is replaced by the
        // entity loaded from CadastroGeralService.
        final var cadastroGeral = getAndValidateCadastro(isencao.getCadastroGeral());
        isencao.setCadastroGeral(cadastroGeral);
        return save(isencao, null);
    }

    private CadastroGeral getAndValidateCadastro(CadastroGeral cadastro) {
        // A missing cadastro is rejected before any lookup.
        if (Objects.isNull(cadastro)) {
            throw new EloValidationException("N\u0101o é possível salvar isen\u00e7\u0101o sem cadastro.");
        }
        final var cadastroGeral = cadastroGeralService.findById(cadastro.getId()).orElseThrow(
                () -> new EloValidationException(String.format("N\u0101o foi possível encontrar cadastro com o id %d.", cadastro.getId()))
        );
        if (cadastroGeral.getExclusaoLogica()) {
            // The message shows the type value and the number; for example, type value 1 and
            // number 250 give "O cadastro 1 - 250 se encontra em exclusāo lógica".
            throw new EloValidationException(String.format("O cadastro %d - %d se encontra em exclus\u0101o lógica",
                    cadastroGeral.getTipoCadastro().getValue(), cadastroGeral.getCadastroGeral()));
        }
        return cadastroGeral;
    }


    public CadastroGeralIsencao update(Long idIsencao, CadastroGeralIsencao isencaoAtualizada) {
        // Loads the stored isencao; an unknown id throws with the id in the message.
        final var isencao = findById(idIsencao)
                .orElseThrow(() -> new EloValidationException(String.format("N\u0101o foi possível encontrar cadastro geral isen\u00e7\u0101o com o id %d.", idIsencao)));
        // Checks the stored cadastro's exclusaoLogica, not the one carried by isencaoAtualizada.
        if (isencao.getCadastroGeral().getExclusaoLogica()) {
            throw new EloValidationException(String.format("O cadastro geral %d - %d se encontra em exclus\u0101o lógica.",
                    isencao.getCadastroGeral().getTipoCadastro().getValue(), isencao.getCadastroGeral().getCadastroGeral()));
        }
        // Only these three fields are copied; the cadastro link and every other field of
        // isencaoAtualizada are ignored.
        isencao.setAnoIsencao(isencaoAtualizada.getAnoIsencao());
        isencao.setFimIsencao(isencaoAtualizada.getFimIsencao());
        isencao.setMotivoIsencao(isencaoAtualizada.getMotivoIsencao());
        return save(isencao, null);
    }
}
