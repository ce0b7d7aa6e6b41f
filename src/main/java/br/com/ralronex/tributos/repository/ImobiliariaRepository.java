/*
 * Data access for Imobiliaria, with a lookup by person and a check for a linked cadastro geral.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.Imobiliaria;

import java.util.List;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface ImobiliariaRepository extends CrudRepository<Imobiliaria, Long> {

    /**
     * Derived query: the imobiliárias of the given pessoa id whose cadastro geral has
     * exclusaoLogica false.
     */
    List<Imobiliaria> findByPessoaIdAndCadastroGeralExclusaoLogicaFalse(Long idPessoa);

    /**
     * Whether a cadastro geral is linked to the imobiliária.
     */
    @Query("select case when count(i) > 0 then true else false end from Imobiliaria i "
            + "where i.id = :id and i.cadastroGeral is not null")
    Boolean hasCadastroVinculado(@Param("id") Long id);
}
