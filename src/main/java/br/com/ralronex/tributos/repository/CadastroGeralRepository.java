/*
 * Queries of the general cadastro: lookup by type and number with a chosen logical-deletion flag,
 * the active cadastros of a person of one type, a check for an active cadastro of a CNPJ/CPF, and
 * the avulso answers of one cadastro.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.CadastroGeral;
import br.com.ralronex.tributos.domain.TipoCadastro;
import br.com.ralronex.tributos.domain.camposdinamicos.RespostaAvulso;

import java.util.List;
import java.util.Optional;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface CadastroGeralRepository extends CrudRepository<CadastroGeral, Long> {

    /**
     * Empty when the cadastro exists only with the other exclusaoLogica value; passing TRUE finds
     * a logically deleted one.
     */
    @Query("select c from CadastroGeral c where c.tipoCadastro = :tipoCadastro and c.cadastroGeral = :cadastroGeral "
            + "and c.exclusaoLogica = :exclusaoLogica")
    Optional<CadastroGeral> findByTipoCadastroAndCadastroGeralAndExclusaoLogica(@Param("tipoCadastro") TipoCadastro tipoCadastro,
                                                                                @Param("cadastroGeral") Long cadastroGeral,
                                                                                @Param("exclusaoLogica") Boolean exclusaoLogica);

    /**
     * Skips logically deleted rows and sorts by cadastroGeral number ascending, so the first
     * element is the person's lowest-numbered cadastro.
     */
    List<CadastroGeral> findByPessoaIdAndTipoCadastroAndExclusaoLogicaFalseOrderByCadastroGeralAsc(Long pessoa, TipoCadastro tipoCadastro);

    /**
     * Compares the person's cnpjCpf text exactly as stored, so the given value must be written the
     * same way.
     */
    boolean existsByTipoCadastroAndPessoaCnpjCpfAndExclusaoLogicaFalse(TipoCadastro tipoCadastro, String cnpjCpf);

    /**
     * Joining the respostasAvulso collection returns the answers themselves; a cadastro without
     * answers gives an empty list.
     */
    @Query("select r from CadastroGeral c join c.respostasAvulso r where c.id = :id")
    List<RespostaAvulso> findRespostasAvulso(@Param("id") Long id);
}
