/*
 * Gives read-only access to the inscrição cadastral configuration, exposing only its first row.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.service.support.ReadOnlyService;
import br.com.ralronex.tributos.domain.inscricaocadastral.ConfiguracaoInscricaoCadastral;

import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Sort;
import org.springframework.stereotype.Service;

@Service
public class ConfiguracaoInscricaoCadastralService extends ReadOnlyService<ConfiguracaoInscricaoCadastral, Long> {

    /**
     * The single configuration row.
     */
    public ConfiguracaoInscricaoCadastral getConfiguracao() {
        // Requests page 0 of size 1 sorted by id, so when several rows exist the lowest id wins.
        // An empty table raises a validation error instead of returning null.
        return findAll(PageRequest.of(0, 1, Sort.by("id"))).stream()
                .findFirst()
                .orElseThrow(() -> new EloValidationException("Configuração da inscrição cadastral não cadastrada."));
    }
}
