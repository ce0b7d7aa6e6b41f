/*
 * Repository for the contratos sociais of a cadastro mobiliário, numbered by sequencia.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.mobiliario.ContratoSocial;

import org.springframework.data.jpa.repository.Query;

public interface ContratoSocialRepository extends CrudRepository<ContratoSocial, Long> {

    /**
     * True when the sequencia is the highest of the cadastro mobiliário's contracts.
     */
    @Query("select case when count(c) = 0 then true else false end from ContratoSocial c "
        + "where c.cadastroMobiliario.id = :cadastroMobiliario and c.sequencia > :sequencia")
    boolean isContratoAtual(Long cadastroMobiliario, Long sequencia);

    @Query("select coalesce(max(c.sequencia), 0) + 1 from ContratoSocial c where c.cadastroMobiliario.id = :cadastroMobiliario")
    Long findProximaSequencia(Long cadastroMobiliario);
}
