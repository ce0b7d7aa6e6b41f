/*
 * Repository of CancelamentoDebito, with a native check on the cadastros of a cancellation's
 * items.
 */
package br.com.ralronex.tributos.repository.cancelamento;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.cancelamento.CancelamentoDebito;
import br.com.ralronex.tributos.domain.cancelamento.CancelamentoDebitoPk;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

/**
 * Returns one SQL boolean from exists, which stops at the first matching item. Items are linked to
 * cadastros through tribdebitoparcelareceita by tipocadastro and cadastrogeral, and exclusion is
 * marked by exclusaologica = 'S'.
 */
public interface CancelamentoDebitoRepository extends CrudRepository<CancelamentoDebito, CancelamentoDebitoPk> {

    /**
     * Whether any item of the cancellation is a debt of a cadastro geral under logical exclusion.
     */
    @Query(value = "select exists (select 1 from tribcancelamentodebitoitem i "
            + "join tribdebitoparcelareceita t on t.iddebitoparcelareceita = i.iddebitoparcelareceita "
            + "join tribcadastrogeral c on c.tipocadastro = t.tipocadastro and c.cadastrogeral = t.cadastrogeral "
            + "where i.entidade = :entidade and i.exercicio = :exercicio and i.idcancelamento = :idCancelamento "
            + "and c.exclusaologica = 'S')", nativeQuery = true)
    boolean possuiCadastroComExclusaoLogica(@Param("entidade") Long entidade, @Param("exercicio") Long exercicio,
                                            @Param("idCancelamento") Long idCancelamento);
}
