/*
 * Custom reads of a debt query's items: a grouped page chosen by tipoAgrupamento and a summary of
 * totals, both written in plain SQL.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.tributos.dto.ConsultaDebitoItemDTO;
import br.com.ralronex.tributos.dto.ConsultaDebitoValoresDTO;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;

public interface ConsultaDebitoCustomRepository {

    Page<ConsultaDebitoItemDTO> findDebitos(Long idConsulta, String tipoAgrupamento, Pageable pageable);

    ConsultaDebitoValoresDTO getResumo(Long idConsulta);
}
