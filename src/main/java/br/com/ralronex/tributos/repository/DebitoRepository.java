/*
 * Accesses Debito records by their composite key, finds the latest subdívida of a dívida, and
 * marks the debits of a calculation as constituted through native SQL.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.Debito;

import java.util.List;
import java.util.Optional;

import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface DebitoRepository extends CrudRepository<Debito, Long>, DebitoCustomRepository {

    /**
     * Has no entidade condition. The Pageable lets the caller cap how many rows of the descending
     * order come back.
     */
    @Query("select d from Debito d where d.tipoCadastro = :tipoCadastro and d.cadastroGeralId = :cadastroGeral "
            + "and d.exercicio = :exercicio and d.guiaRecolhimento = :divida order by d.subDivida desc")
    List<Debito> findOrderBySubDividaDesc(@Param("tipoCadastro") Long tipoCadastro, @Param("cadastroGeral") Long cadastroGeral,
                                          @Param("exercicio") Long exercicio, @Param("divida") Long divida, Pageable pageable);

    /**
     * The debit with the highest subdívida of the cadastro, exercício and dívida.
     */
    default Optional<Debito> findTopByTipoCadastroAndCadastroGeralCadastroGeralAndExercicioAndDividaDividaOrderBySubDividaDesc(
            Long tipoCadastro, Long cadastroGeral, Long exercicio, Long divida) {
        // A page of size one at index zero keeps only the first row of the descending order. The
        // result is empty when no debit matches.
        return findOrderBySubDividaDesc(tipoCadastro, cadastroGeral, exercicio, divida, PageRequest.of(0, 1)).stream().findFirst();
    }

    /**
     * Each of the six key parts must be given. A null part compares as "= null", which matches
     * nothing.
     */
    @Query("select d from Debito d where d.entidade = :entidade and d.exercicio = :exercicio and d.tipoCadastro = :tipoCadastro "
            + "and d.cadastroGeralId = :cadastroGeral and d.guiaRecolhimento = :divida and d.subDivida = :subDivida")
    Optional<Debito> findByCompositeKey(@Param("entidade") Long entidade, @Param("exercicio") Long exercicio,
                                        @Param("tipoCadastro") Long tipoCadastro, @Param("cadastroGeral") Long cadastroGeral,
                                        @Param("divida") Long divida, @Param("subDivida") Long subDivida);

    /**
     * The debits launched by a calculation (their parcelas carry its id) become constituted.
     */
    @Modifying
    @Query(value = "update tribdebito d set constituido = 'S' where exists (select 1 from tribdebitoparcela dp "
            + "where dp.entidade = d.entidade and dp.exercicio = d.exercicio and dp.tipocadastro = d.tipocadastro "
            + "and dp.cadastrogeral = d.cadastrogeral and dp.guiarecolhimento = d.guiarecolhimento "
            + "and dp.subdivida = d.subdivida and dp.calculo = :idCalculo)", nativeQuery = true)
    void constituirDebitosCalculo(@Param("idCalculo") Long idCalculo);
}
