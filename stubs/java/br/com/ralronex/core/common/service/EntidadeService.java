// Stand-in for the maker's core library (not served by any registry): the main entity, read from the settings.
package br.com.ralronex.core.common.service;

import br.com.ralronex.core.common.dto.EntidadeInfo;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/**
 * The main entity (the municipality running the system) comes from the setting
 * {@code ralronex.entidade.descricao}; no database table is involved.
 */
@Service
public class EntidadeService {

    private final String descricao;

    public EntidadeService(@Value("${ralronex.entidade.descricao:Prefeitura Municipal}") String descricao) {
        this.descricao = descricao;
    }

    public EntidadeInfo findEntidadePrincipal() {
        return new EntidadeInfo(descricao);
    }
}
