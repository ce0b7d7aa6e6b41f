/*
 * Resolves the forma de correção for a dívida from the correção setting that
 * EntidadeCorrecaoService picks for the entidade, exercício and optional dívida. It fails when
 * that setting has no forma de correção.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.EntidadeCorrecao;
import br.com.ralronex.tributos.domain.FormaCorrecao;

import java.util.Objects;
import java.util.Optional;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
public class FormaCorrecaoService extends CrudService<FormaCorrecao, Long> {

    private final EntidadeCorrecaoService entidadeCorrecaoService;

    /**
     * The forma de correção of the correção setting that applies to the dívida: the one linked to
     * it, else the principal one of the entidade and exercício.
     */
    public FormaCorrecao getFormaCorrecaoPadrao(Long divida, Long entidade, Long exercicio) {
        // A null dívida is passed as an empty Optional, which leaves the choice of setting to
        // EntidadeCorrecaoService.
        EntidadeCorrecao entidadeCorrecao = entidadeCorrecaoService.getEntidadeCorrecao(entidade, exercicio, Optional.ofNullable(divida));
        // A setting without a forma de correção is a validation error. With a null dívida the
        // message shows "null" in place of the number.
        if (Objects.isNull(entidadeCorrecao.getFormaCorrecao())) {
            throw new EloValidationException(String.format("Forma de correção não configurada para a dívida %d do exercício %d.",
                    divida, exercicio));
        }
        return entidadeCorrecao.getFormaCorrecao();
    }
}
