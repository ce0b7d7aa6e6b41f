/*
 * Operations that need hand-written code: the number generation has to run before the boleto is
 * saved, and findBoleto pages the boletos of one entidade filtered by a FiltroBoletoDTO.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.tributos.domain.Bloqueto;
import br.com.ralronex.tributos.dto.BoletoDTO;
import br.com.ralronex.tributos.dto.FiltroBoletoDTO;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;

public interface BoletoRepositoryCustom {

    /**
     * Fills the boleto's id and number from their sequences before it is saved.
     */
    void geraCodigoBoleto(Bloqueto boleto);

    Page<BoletoDTO> findBoleto(Long entidade, FiltroBoletoDTO filtroBoletoDTO, Pageable pageable);
}
