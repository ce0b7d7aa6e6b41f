package br.com.ralronex.tributos.service;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.FormaCorrecao;

import java.util.List;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class FormaCorrecaoService extends CrudService<FormaCorrecao, Long> {

    /**
     * The correction form configured for the dívida (guia de recolhimento) in the entidade's
     * correction settings of the exercise; without one, the form of the principal setting.
     */
    @Transactional(readOnly = true)
    public FormaCorrecao getFormaCorrecaoPadrao(Long divida, Long entidade, Long exercicio) {
        List<FormaCorrecao> daDivida = getEm().createQuery("select ecd.entidadeCorrecao.formaCorrecao from EntidadeCorrecaoDivida ecd "
                        + "where ecd.id.entidade = :entidade and ecd.id.exercicio = :exercicio and ecd.id.divida = :divida", FormaCorrecao.class)
                .setParameter("entidade", entidade)
                .setParameter("exercicio", exercicio)
                .setParameter("divida", divida)
                .getResultList();
        if (!daDivida.isEmpty()) {
            return daDivida.get(0);
        }
        return getEm().createQuery("select ec.formaCorrecao from EntidadeCorrecao ec "
                        + "where ec.id.entidade = :entidade and ec.id.exercicio = :exercicio and ec.principal = true", FormaCorrecao.class)
                .setParameter("entidade", entidade)
                .setParameter("exercicio", exercicio)
                .getResultStream()
                .findFirst()
                .orElseThrow(() -> new EloValidationException(String.format(
                        "Forma de correção padrão não encontrada para a dívida %d da entidade %d no exercício %d.", divida, entidade, exercicio)));
    }
}
