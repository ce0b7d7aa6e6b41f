/*
 * Native lookups over a CDA lot: a summary of totals and the parcela tributos that have become
 * invalid.
 */
package br.com.ralronex.tributos.repository.documento.cda;

import br.com.ralronex.tributos.dto.documento.cda.LoteCdaResumoDTO;

import java.math.BigDecimal;
import java.util.List;
import java.util.Optional;

public interface LoteCdaCustomRepository {

    /**
     * The lot's state with the count of its certificates, debts and people and the sum of its
     * values; empty when the lot does not exist.
     */
    Optional<LoteCdaResumoDTO> getResumo(Long id);

    /**
     * Ids of the parcela tributos of the lot that can no longer go into a certificate: the parcela
     * left dívida ativa or is no longer open, or the tributo is already in a certificate in force.
     */
    List<BigDecimal> findDebitoParcelaTributoInvalidoFromLoteCda(Long id);
}
