/*
 * Finds the transaction keys of a convênio that are still valid at a given moment, and picks the
 * one that lasts longest.
 */
package br.com.ralronex.tributos.repository.integracaoboleto;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.Convenio;
import br.com.ralronex.tributos.domain.integracaoboleto.ChaveTransacaoSicredi;

import java.time.LocalDateTime;
import java.util.List;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface ChaveTransacaoSicrediRepository extends CrudRepository<ChaveTransacaoSicredi, Long> {

    /**
     * Keys expiring strictly after dataHora, latest expiry first; a key whose expiracao equals
     * dataHora already counts as expired.
     */
    @Query("select c from ChaveTransacaoSicredi c where c.convenio = :convenio and c.expiracao > :dataHora order by c.expiracao desc")
    List<ChaveTransacaoSicredi> findChavesTransacaoAtivas(@Param("dataHora") LocalDateTime dataHora, @Param("convenio") Convenio convenio);

    /**
     * The convênio's key that expires last, if it is still valid at dataHora; else null.
     */
    default ChaveTransacaoSicredi findChaveTransacaoAtiva(LocalDateTime dataHora, Convenio convenio) {
        // The descending order puts the longest-lived key first, so findFirst takes it; an empty
        // list gives null rather than an Optional, so callers must check for null.
        return findChavesTransacaoAtivas(dataHora, convenio).stream().findFirst().orElse(null);
    }
}
