/*
 * Manages Quadricula entities keyed by a String id and adds two rules to the generic CRUD service.
 * A quadricula referenced by property records cannot be deleted, and saveQuadricula only creates,
 * never overwrites. Error messages use the label configured for quadrícula in the cadastral
 * registration settings.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.Quadricula;

import java.util.Objects;

import org.springframework.security.core.Authentication;
import org.springframework.stereotype.Service;

@Service
public class QuadriculaService extends CrudService<Quadricula, String> {

    private final CadastroImobiliarioService cadastroImobiliarioService;
    private final ConfiguracaoInscricaoCadastralService configuracaoInscricaoCadastralService;

    public QuadriculaService(CadastroImobiliarioService cadastroImobiliarioService, ConfiguracaoInscricaoCadastralService configuracaoInscricaoCadastralService) {
        this.cadastroImobiliarioService = cadastroImobiliarioService;
        this.configuracaoInscricaoCadastralService = configuracaoInscricaoCadastralService;
    }

    /**
     * Runs the parent checks first, then refuses deletion while any cadastro imobiliário uses this
     * id as its localização.
     */
    @Override
    protected void beforeDelete(Quadricula quadricula, Authentication authentication) {
        super.beforeDelete(quadricula, authentication);

        if (cadastroImobiliarioService.existsQuadriculaLocalizacao(quadricula.getId())) {
            throw new EloValidationException(String.format("A %s possui vínculos com cadastros imobiliários", configuracaoInscricaoCadastralService.getConfiguracao().getQuadricula().getDescricao()));
        }
    }

    /**
     * Rejects an id already in the repository, so this path cannot update an existing quadricula.
     */
    public Quadricula saveQuadricula(Quadricula quadricula) {
        if (Objects.nonNull(getCrudRepository().findOne(quadricula.getId()))) {
            throw new EloValidationException(String.format("%s %s já existe.", configuracaoInscricaoCadastralService.getConfiguracao().getQuadricula().getDescricao(), quadricula.getId()));
        }

        return getCrudRepository().save(quadricula);
    }
}
