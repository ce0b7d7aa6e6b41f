/*
 * Reads correspondence addresses as EnderecoCorrespondenciaDTO, either from a cadastro geral's own
 * address fields or from a pessoa's principal address. The default methods pick a query and its
 * arguments.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.EnderecoPessoa;
import br.com.ralronex.tributos.domain.TipoEnderecoCorrespondencia;
import br.com.ralronex.tributos.dto.EnderecoCorrespondenciaDTO;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

/**
 * Typed on EnderecoPessoa, yet the queries read CadastroGeral and Pessoa.
 */
public interface EnderecoCorrespondenciaRepository extends CrudRepository<EnderecoPessoa, Long> {

    /**
     * Address of the cadastro geral with this id. TipoEnderecoCorrespondencia has no constant yet, so no kind
     * selects another address.
     */
    default EnderecoCorrespondenciaDTO findEnderecoCorrespondenciaByIdAndTipo(Long id, TipoEnderecoCorrespondencia tipoEndereco) {
        // tipoEndereco is ignored, so every call reads the cadastro geral's own address.
        return findEnderecoCadastroGeral(id);
    }

    /**
     * All joins are left, so a missing logradouro, tipo, bairro or cidade gives nulls instead of
     * dropping the row. This constructor call has no unidade da federação. It returns null when no
     * cadastro has the id.
     */
    @Query("select new br.com.ralronex.tributos.dto.EnderecoCorrespondenciaDTO(t.sigla, l.descricao, c.numero, c.complemento, "
            + "b.descricao, ci.descricao, c.cep) from CadastroGeral c left join c.logradouro l left join l.tipoLogradouro t "
            + "left join c.bairro b left join c.cidade ci where c.id = :id")
    EnderecoCorrespondenciaDTO findEnderecoCadastroGeral(@Param("id") Long id);

    /**
     * Principal address of the pessoa.
     */
    default EnderecoCorrespondenciaDTO findEnderecoCorrespondenciaPessoa(Long idPessoa) {
        // Fixes principal to TRUE.
        return findEnderecoPessoa(idPessoa, Boolean.TRUE);
    }

    /**
     * The inner join to enderecos returns null for a pessoa without a principal address. Missing
     * logradouro, bairro, cidade or UF only null their fields.
     */
    @Query("select new br.com.ralronex.tributos.dto.EnderecoCorrespondenciaDTO(t.sigla, l.descricao, e.numero, e.complemento, "
            + "b.descricao, ci.descricao, u.unidadeFederacao, e.cep) from Pessoa p join p.enderecos e left join e.logradouro l "
            + "left join l.tipoLogradouro t left join e.bairro b left join e.cidade ci left join e.unidadeFederacao u "
            + "where p.id = :idPessoa and e.principal = :principal")
    EnderecoCorrespondenciaDTO findEnderecoPessoa(@Param("idPessoa") Long idPessoa, @Param("principal") Boolean principal);
}
