/*
 * Provides CRUD for districts and rejects saving a district that has no id. The error message uses
 * the district label taken from the registration-number configuration.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.Distrito;
import br.com.ralronex.tributos.domain.inscricaocadastral.ConfiguracaoInscricaoCadastral;

import java.util.Objects;

import org.springframework.security.core.Authentication;
import org.springframework.stereotype.Service;

@Service
public class DistritoService extends CrudService<Distrito, String> {

    private final ConfiguracaoInscricaoCadastralService configuracaoInscricaoCadastralService;

    public DistritoService(ConfiguracaoInscricaoCadastralService configuracaoInscricaoCadastralService) {
        this.configuracaoInscricaoCadastralService = configuracaoInscricaoCadastralService;
    }

    @Override
    protected void beforeSave(Distrito distrito, Authentication authentication) {
        // The configuration is fetched on every save, even when the id is present, because the
        // label for the district field comes from it.
        final ConfiguracaoInscricaoCadastral configuracao = configuracaoInscricaoCadastralService.getConfiguracao();
        if (Objects.isNull(distrito.getId())) {
            throw new EloValidationException(String.format("%s deve ser preenchido.", configuracao.getDistrito().getDescricao()));
        }
    }
}
