/*
 * Repository of Proprietario used to search owners for attendance. It pages over distinct person
 * ids and wraps each id in an AtendimentoPessoaDTO.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.Proprietario;
import br.com.ralronex.tributos.dto.AtendimentoPessoaDTO;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface ProprietarioRepository extends CrudRepository<Proprietario, Long> {

    /**
     * The explicit countQuery counts distinct person ids, so the page totals match the distinct
     * rows. Only the name is upper-cased; the caller supplies an upper-case LIKE pattern with its
     * own wildcards, e.g. "%SILVA%".
     */
    @Query(value = "select distinct p.pessoa.id from Proprietario p where upper(p.pessoa.nome) like :search or p.pessoa.cnpjCpf like :search",
        countQuery = "select count(distinct p.pessoa.id) from Proprietario p where upper(p.pessoa.nome) like :search or p.pessoa.cnpjCpf like :search")
    Page<Long> findIdsPessoa(@Param("search") String search, Pageable pageable);

    /**
     * The owners whose name (upper case) or CPF/CNPJ matches the LIKE pattern, each person once.
     */
    default Page<AtendimentoPessoaDTO> findPessoa(String search, Pageable pageable) {
        // Page.map keeps the paging metadata. Each DTO gets only codigoPessoa set; its other
        // fields stay at their defaults.
        return findIdsPessoa(search, pageable).map(pessoa -> {
            AtendimentoPessoaDTO dto = new AtendimentoPessoaDTO();
            dto.setCodigoPessoa(pessoa);
            return dto;
        });
    }
}
