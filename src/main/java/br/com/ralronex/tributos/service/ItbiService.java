/*
 * Contract for ITBI handling: generating an ImobiliarioItbi from an ImobiliarioItbiDTO,
 * verificarPagos over a list of IdItbiDTO, updating an ITBI's situation to transferred, and
 * finding one by DebitoIdDTO or by its Long id.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.tributos.domain.ImobiliarioItbi;
import br.com.ralronex.tributos.dto.DebitoIdDTO;
import br.com.ralronex.tributos.dto.IdItbiDTO;
import br.com.ralronex.tributos.dto.itbi.ImobiliarioItbiDTO;

import java.util.List;

public interface ItbiService {
    ImobiliarioItbi gerarItbi(ImobiliarioItbiDTO itbiDTO);

    List<IdItbiDTO> verificarPagos(List<IdItbiDTO> idItbis);

    ImobiliarioItbi atualizaSituacaoItbiParaTransferido(ImobiliarioItbi dto);

    ImobiliarioItbi findImobiliarioItbiByDebito(DebitoIdDTO idDebito);

    ImobiliarioItbi findImobiliarioItbiById(Long itbiId);
}
