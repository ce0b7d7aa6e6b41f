/*
 * Repository for Convenio with a description search and a lookup by its business key.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.Convenio;
import br.com.ralronex.tributos.dto.ConvenioDTO;

import java.util.List;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface ConvenioRepository extends CrudRepository<Convenio, Long> {

    /**
     * Case-insensitive substring match on descricao, limited to one entidade and ordered by
     * descricao. It returns DTOs built in the query, not entities. A % or _ in descricao still
     * acts as a wildcard.
     */
    @Query("select new br.com.ralronex.tributos.dto.ConvenioDTO(c.id, c.entidade, c.descricao, c.numeroConvenio) from Convenio c "
            + "where c.entidade = :entidade and lower(c.descricao) like lower(concat('%', :descricao, '%')) order by c.descricao")
    List<ConvenioDTO> findByEntidadeAndDescricao(@Param("entidade") Long entidade, @Param("descricao") String descricao);

    /**
     * Derived query matching banco.id. It returns null when nothing matches, and more than one
     * match raises an error.
     */
    Convenio findByEntidadeAndNumeroConvenioAndBancoId(Long entidade, String numeroConvenio, Long bancoId);
}
