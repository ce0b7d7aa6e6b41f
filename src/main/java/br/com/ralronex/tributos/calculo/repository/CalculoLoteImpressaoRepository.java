/*
 * Spring Data repository of print lots, with one check that tells whether every lot of a
 * calculation already has its printer file.
 */
package br.com.ralronex.tributos.calculo.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.calculo.domain.CalculoLoteImpressao;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

/**
 * The query counts lots still missing idArquivoGrafica, so a calculation with no lots at all also
 * yields true.
 */
public interface CalculoLoteImpressaoRepository extends CrudRepository<CalculoLoteImpressao, Long> {

    /**
     * True when no print lot of the calculation is left without the printer's file.
     */
    @Query("select case when count(l) = 0 then true else false end from CalculoLoteImpressao l "
            + "where l.calculoGeracaoLote.calculo.id = :idCalculo and l.idArquivoGrafica is null")
    boolean todosLotesDoCalculoPossuemArquivoGerado(@Param("idCalculo") Long idCalculo);
}
