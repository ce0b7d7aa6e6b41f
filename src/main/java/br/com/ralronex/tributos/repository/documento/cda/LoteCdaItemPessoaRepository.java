/*
 * Repository of LoteCdaItemPessoa, listing all people of a CDA lot's items.
 */
package br.com.ralronex.tributos.repository.documento.cda;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.documento.cda.LoteCdaItemPessoa;

import java.util.List;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface LoteCdaItemPessoaRepository extends CrudRepository<LoteCdaItemPessoa, Long> {

    /**
     * join fetch loads each person in the same query, so reading p.pessoa causes no extra select
     * per row. Rows are sorted by id.
     */
    @Query("select p from LoteCdaItemPessoa p join fetch p.pessoa where p.loteItem.lote.id = :idLote order by p.id")
    List<LoteCdaItemPessoa> findByIdLote(@Param("idLote") Long idLote);
}
