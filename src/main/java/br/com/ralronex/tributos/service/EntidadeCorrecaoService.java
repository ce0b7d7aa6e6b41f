/*
 * Handles correção setups keyed by entidade, exercício and sequência, building on CrudService's
 * save hook. Before a save, beforeSave numbers a new setup after the highest existing sequência,
 * checks through EntidadeCorrecaoDividaService that none of its dívidas is already used by another
 * setup, and pushes the key into its child collections. setPrincipal moves the principal flag
 * within one entidade and exercício. getEntidadeCorrecao resolves which setup applies to a dívida:
 * the one that lists it, else the principal one, else a 404.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.EntidadeCorrecao;
import br.com.ralronex.tributos.domain.EntidadeCorrecaoId;
import br.com.ralronex.tributos.repository.EntidadeCorrecaoRepository;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.springframework.http.HttpStatus;
import org.springframework.security.core.Authentication;
import org.springframework.stereotype.Service;
import org.springframework.web.server.ResponseStatusException;

@Service
public class EntidadeCorrecaoService extends CrudService<EntidadeCorrecao, EntidadeCorrecaoId> {
    
    private final EntidadeCorrecaoRepository entidadeCorrecaoRepository;
    /**
     * Despite its name, this holds the dívida service whose duplicate check validate calls.
     */
    private final EntidadeCorrecaoDividaService entidadeCorrecaoGuiaService;

    public EntidadeCorrecaoService(EntidadeCorrecaoRepository entidadeCorrecaoRepository,
    EntidadeCorrecaoDividaService entidadeCorrecaoGuiaService){
        this.entidadeCorrecaoRepository = entidadeCorrecaoRepository;
        this.entidadeCorrecaoGuiaService = entidadeCorrecaoGuiaService;
    }
    

    /**
     * Every setup loaded here already shares the entidade and exercício, so only the sequência
     * decides the flag. The matching setup becomes principal and all others are cleared; if no
     * sequência matches, none is left principal. All are saved in one call.
     */
    public void setPrincipal(Long idEntidade, Long exercicio, Long sequencia) {
        List<EntidadeCorrecao> listEntidadeCorrecao = entidadeCorrecaoRepository
        .findByIdEntidadeAndIdExercicio(idEntidade, exercicio);

        List<EntidadeCorrecao> entidadeCorrecaoCorrigida = listEntidadeCorrecao.stream().map(entidade -> {
            entidade.setPrincipal(entidade.getId().getEntidade().equals(idEntidade) &&
                    entidade.getId().getExercicio().equals(exercicio) &&
                    entidade.getId().getSequencia().equals(sequencia));
            return entidade;
        }).collect(Collectors.toList());

        entidadeCorrecaoRepository.saveAll(entidadeCorrecaoCorrigida);
    }

    public void deleteEntidadeCorrecao(Long idEntidade, Long exercicio, Long sequencia) {
        EntidadeCorrecaoId entidadeCorrecaoId = new EntidadeCorrecaoId();
        entidadeCorrecaoId.setSequencia(sequencia);
        entidadeCorrecaoId.setExercicio(exercicio);
        entidadeCorrecaoId.setEntidade(idEntidade);
        // The key is built field by field and the record is loaded before it is passed to delete.
        EntidadeCorrecao entidadeCorrecao = (EntidadeCorrecao) entidadeCorrecaoRepository.findOne(entidadeCorrecaoId);
        entidadeCorrecaoRepository.delete(entidadeCorrecao);
    }

    /**
     * Collects the dívida codes of the setup's child rows and hands them, with the full key, to
     * the duplicate check, which throws if another setup already uses any of them.
     */
    private void validate(EntidadeCorrecao entidadeCorrecao) {
        List<Long> idsDivida = entidadeCorrecao.getEntidadeCorrecaoDivida().stream()
                .map(entidadeCorrecaoDivida -> entidadeCorrecaoDivida.getDivida().getDivida())
                .collect(Collectors.toList());

        entidadeCorrecaoGuiaService.verificaDividasJaParametrizadas(
                entidadeCorrecao.getId().getEntidade(),
                entidadeCorrecao.getId().getExercicio(),
                idsDivida, entidadeCorrecao.getId().getSequencia());
    }

    @Override
    protected void beforeSave(final EntidadeCorrecao entidadeCorrecao, final Authentication authentication) {
        // The parent hook runs before the sequência is assigned and before validation.
        super.beforeSave(entidadeCorrecao, authentication);
        // Only a new setup arrives without a sequência; if the highest one stored for its entidade
        // and exercício is 3, it gets 4.
        if (entidadeCorrecao.getId().getSequencia() == null) {
            Long lastSequence = entidadeCorrecaoRepository
                    .lastSequence(entidadeCorrecao.getId().getEntidade(), entidadeCorrecao.getId().getExercicio()) + 1;
            entidadeCorrecao.getId().setSequencia(lastSequence);
        }
        // Runs after numbering, so the duplicate check always receives this setup's real
        // sequência.
        validate(entidadeCorrecao);

        // Seta o ID na entidadeCorrecaoMulta
        entidadeCorrecao.setCorrecaoMultaId();
        
        // Seta o ID na entidadeCorrecaoMultaEspecial
        entidadeCorrecao.setEntidadeCorrecaoMultaEspecialId();

        // Seta o ID na entidadeCorrecaoDivida
        entidadeCorrecao.setEntidadeCorrecaoDividaId();

        // Seta o ID na entidadeCorrecaoIndiceCorrecao
        entidadeCorrecao.setEntidadeCorrecaoIndiceCorrecaoId();

        // Seta o ID na entidadeCorrecaoIndiceJuro
        entidadeCorrecao.setEntidadeCorrecaoIndiceJurosId();

        // Seta o ID na entidadeCorrecaoIndiceMulta
        entidadeCorrecao.setEntidadeCorrecaoIndiceMultaId();
    }

    /**
     * Tries the setup that lists the dívida first and falls back to the principal one. With an
     * empty divida only the principal is tried, and the error message then has just its first
     * sentence.
     */
    public EntidadeCorrecao getEntidadeCorrecao(Long idEntidade, Long exercicio, Optional<Long> divida) {
        return findByIdEntidadeAndIdExercicioAndIdDivida(idEntidade, exercicio, divida)
                .orElseGet(() -> getEntidadeCorrecaoPrincipal(idEntidade, exercicio)
                        .orElseThrow(() -> mountErrorMessage(idEntidade, exercicio, divida)));

    }

    /**
     * Returns empty when no dívida is given or when no setup lists it. More than one match is
     * rejected with a 500, because the setup to use would be ambiguous.
     */
    public Optional<EntidadeCorrecao> findByIdEntidadeAndIdExercicioAndIdDivida(Long idEntidade, Long exercicio,
            Optional<Long> divida) {
        return divida.map(codigoDivida -> {
            List<EntidadeCorrecao> listEntidadeCorrecao = entidadeCorrecaoRepository
                    .findByIdEntidadeAndIdExercicioAndIdDivida(idEntidade, exercicio, codigoDivida);
            if (listEntidadeCorrecao.size() > 1) {
                throw new ResponseStatusException(HttpStatus.INTERNAL_SERVER_ERROR, String.format(
                        "Existe mais de uma entidade correção configurada para mesma guia. Entidade %d e Exercício %d e Divida %d ",
                        idEntidade,
                        exercicio,
                        codigoDivida));
            }
            // A null returned inside map becomes an empty Optional, which is what lets
            // getEntidadeCorrecao fall back to the principal setup.
            return listEntidadeCorrecao.stream().findFirst().orElse(null);
        });
    }

    /**
     * Builds the exception without throwing it, so it can be supplied to orElseThrow. The dívida
     * sentence is appended only when a dívida was given.
     */
    private ResponseStatusException mountErrorMessage(Long idEntidade, Long exercicio, Optional<Long> divida) {
        String mensagemErro = String.format(
                "Não foi encontrado entidade de correção principal para o exercicio %d e entidade %d. ", exercicio,
                idEntidade);
        if (divida.isPresent())
            mensagemErro = mensagemErro
                    .concat(String.format("Também não foi encontrado entidade de correção para a divida %d. ",
                            divida.get()));
        return new ResponseStatusException(HttpStatus.NOT_FOUND, mensagemErro);
    }

    public Optional<EntidadeCorrecao> getEntidadeCorrecaoPrincipal(Long idEntidade, Long exercicio) {
        return entidadeCorrecaoRepository.findByIdEntidadeAndIdExercicioAndPrincipalIsTrue(idEntidade, exercicio);
    }

    public List<EntidadeCorrecao> getAllEntidadesCorrecao(Long idEntidade) {
        return entidadeCorrecaoRepository.findByIdEntidade(idEntidade);
    }

    /**
     * The repository's maximum-exercício query is called with no entidade argument.
     */
    public Long getExercicioAtual() {
        return entidadeCorrecaoRepository.findMaxExercicio();
    }

}
