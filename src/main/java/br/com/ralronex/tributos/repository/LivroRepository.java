/*
 * Data access for books keyed by the composite LivroId, plus a summary lookup built from the key's
 * three parts.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.Livro;
import br.com.ralronex.tributos.domain.LivroId;
import br.com.ralronex.tributos.dto.dividaativa.LivroDTO;

public interface LivroRepository extends CrudRepository<Livro, LivroId> {

    /**
     * Summary of one book, or null when there is no such book.
     */
    default LivroDTO getLivroResumo(Long entidade, Long exercicio, Long livro) {
        // The entity is converted to the DTO only when findById finds it.
        return findById(LivroId.of(entidade, exercicio, livro)).map(LivroDTO::of).orElse(null);
    }
}
