/*
 * CRUD service for valuations that numbers each new one per cadastro inside the save hook.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.imobiliario.CadastroImobiliarioAvaliacao;

import java.util.Objects;

import org.springframework.security.core.Authentication;
import org.springframework.stereotype.Service;

/**
 * Valuations of imobiliário cadastros; a new one takes the cadastro's next sequencia, so it becomes
 * the current one.
 */
@Service
public class CadastroImobiliarioAvaliacaoService extends CrudService<CadastroImobiliarioAvaliacao, Long> {

    @Override
    protected void beforeSave(CadastroImobiliarioAvaliacao avaliacao, Authentication authentication) {
        // The base hook runs first, then the numbering.
        super.beforeSave(avaliacao, authentication);
        if (Objects.isNull(avaliacao.getSequencia())) {
            // Only when no sequencia is given: max plus one within the same kind and number, so a
            // first valuation gets 1 and one after sequencia 3 gets 4.
            avaliacao.setSequencia(getEm().createQuery("select coalesce(max(a.sequencia), 0) + 1 from CadastroImobiliarioAvaliacao a "
                            + "where a.tipoCadastro = :tipoCadastro and a.cadastroGeral = :cadastroGeral", Long.class)
                    .setParameter("tipoCadastro", avaliacao.getTipoCadastro()).setParameter("cadastroGeral", avaliacao.getCadastroGeral())
                    .getSingleResult());
        }
    }
}
