/*
 * Queries and updates the inscriptions that link debt parcela tributos to the registros of dívida
 * ativa books, through the entity manager of the inherited CrudService. Lookups go by parcela,
 * through the debt key columns of the parcela tributo, or by book and optionally one registro,
 * through the registro's key. A reversal only sets the estornado flag and saves, so reversed rows
 * remain and the book lookups still return them.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.DebitoParcelaId;
import br.com.ralronex.tributos.domain.LivroParcelaTributo;
import br.com.ralronex.tributos.domain.LivroParcelaTributoId;

import java.util.List;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * The tributos of parcelas inscribed in dívida ativa books.
 */
@Service
public class LivroParcelaTributoService extends CrudService<LivroParcelaTributo, LivroParcelaTributoId> {

    /**
     * The inscriptions, not reversed, of the tributos of the parcela.
     */
    public List<LivroParcelaTributo> findByParcela(DebitoParcelaId id) {
        // Every part of the composite parcela key must match, so the result covers all tributos of
        // one parcela; the estornado = false test also leaves out rows whose flag is null.
        return getEm().createQuery("select l from LivroParcelaTributo l join l.id.debitoParcelaTributo t "
                        + "where t.entidade = :entidade and t.exercicio = :exercicio and t.tipoCadastro = :tipoCadastro "
                        + "and t.cadastroGeral = :cadastroGeral and t.divida = :divida and t.subDivida = :subDivida "
                        + "and t.parcela = :parcela and l.estornado = :estornado", LivroParcelaTributo.class)
                .setParameter("entidade", id.getEntidade())
                .setParameter("exercicio", id.getExercicio())
                .setParameter("tipoCadastro", id.getTipoCadastro())
                .setParameter("cadastroGeral", id.getCadastroGeral())
                .setParameter("divida", id.getDivida())
                .setParameter("subDivida", id.getSubDivida())
                .setParameter("parcela", id.getParcela())
                .setParameter("estornado", Boolean.FALSE)
                .getResultList();
    }

    /**
     * Every inscription of the book.
     */
    public List<LivroParcelaTributo> findByLivro(Long entidade, Long exercicio, Long livro) {
        // No estornado filter here, so reversed inscriptions are included; results are ordered by
        // registro sequence.
        return getEm().createQuery("select l from LivroParcelaTributo l join l.id.livroRegistro r "
                        + "where r.id.livro.id.entidade = :entidade and r.id.livro.id.exercicio = :exercicio "
                        + "and r.id.livro.id.livro = :livro order by r.id.sequencia", LivroParcelaTributo.class)
                .setParameter("entidade", entidade)
                .setParameter("exercicio", exercicio)
                .setParameter("livro", livro)
                .getResultList();
    }

    /**
     * Every inscription of one registro of the book.
     */
    public List<LivroParcelaTributo> findByLivroRegistro(Long entidade, Long exercicio, Long livro, Long sequencia) {
        // Unordered, and reversed inscriptions are included as in findByLivro.
        return getEm().createQuery("select l from LivroParcelaTributo l join l.id.livroRegistro r "
                        + "where r.id.livro.id.entidade = :entidade and r.id.livro.id.exercicio = :exercicio "
                        + "and r.id.livro.id.livro = :livro and r.id.sequencia = :sequencia", LivroParcelaTributo.class)
                .setParameter("entidade", entidade)
                .setParameter("exercicio", exercicio)
                .setParameter("livro", livro)
                .setParameter("sequencia", sequencia)
                .getResultList();
    }

    /**
     * Flags the inscription as reversed.
     */
    @Transactional
    public LivroParcelaTributo updateSituacaoEstornado(LivroParcelaTributo livroParcelaTributo) {
        // The row is kept and flagged rather than deleted, which is why findByParcela filters on
        // the flag.
        livroParcelaTributo.setEstornado(Boolean.TRUE);
        return save(livroParcelaTributo, null);
    }
}
