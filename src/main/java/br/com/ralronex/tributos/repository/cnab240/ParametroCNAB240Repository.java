/*
 * Repository of ParametroCNAB240, giving the CNAB 240 settings of a bank.
 */
package br.com.ralronex.tributos.repository.cnab240;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.Banco;
import br.com.ralronex.tributos.domain.cnab240.ParametroCNAB240;

import java.util.Optional;

public interface ParametroCNAB240Repository extends CrudRepository<ParametroCNAB240, Long> {

    /**
     * The bank's CNAB 240 settings with the lowest id.
     */
    Optional<ParametroCNAB240> findFirstByBancoOrderByIdAsc(Banco banco);

    /**
     * Same result as the derived ordered query, so among several rows for the bank the lowest id
     * wins.
     */
    default Optional<ParametroCNAB240> findFirstByBanco(Banco banco) {
        return findFirstByBancoOrderByIdAsc(banco);
    }
}
