/*
 * Repository of Pessoa, with a lookup by CPF/CNPJ and a native SQL lookup of the person behind a
 * comunicado's cadastro.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.Pessoa;

import java.util.List;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface PessoaRepository extends CrudRepository<Pessoa, Long> {

    /**
     * Returns a list, since the derived query places no limit on how many people share one
     * CPF/CNPJ with the given inativo flag.
     */
    List<Pessoa> findByCnpjCpfAndInativo(String cnpjCpf, Boolean inativo);

    /**
     * The person of the cadastro notified in the comunicado at the given sequence, or null.
     */
    @Query(value = "select p.* from tribcomunicadocadastro cc join tribcadastrogeral cg on cg.tipocadastro = cc.tipocadastro "
            + "and cg.cadastrogeral = cc.cadastrogeral join pessoa p on p.pessoa = cg.pessoa where cc.entidade = :entidade "
            + "and cc.exercicio = :exercicio and cc.idcomunicado = :idComunicado and cc.sequencia = :sequencia", nativeQuery = true)
    Pessoa findPessoaByComunicadoCadastro(@Param("entidade") Long entidade, @Param("exercicio") Long exercicio,
                                          @Param("idComunicado") Long idComunicado, @Param("sequencia") Long sequencia);
}
