/*
 * Data access for boleto payments, resolving a boleto to its payment.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.Bloqueto;
import br.com.ralronex.tributos.domain.PagamentoBoleto;

import java.util.Optional;

public interface PagamentoBoletoRepository extends CrudRepository<PagamentoBoleto, Long> {

    /**
     * The payment of a boleto; when it was paid more than once, the latest one.
     */
    Optional<PagamentoBoleto> findFirstByBoletoOrderByIdDesc(Bloqueto boleto);

    /**
     * Delegates to the derived query, so a boleto paid several times yields the payment with the
     * highest id.
     */
    default Optional<PagamentoBoleto> findByBoleto(Bloqueto boleto) {
        return findFirstByBoletoOrderByIdDesc(boleto);
    }
}
