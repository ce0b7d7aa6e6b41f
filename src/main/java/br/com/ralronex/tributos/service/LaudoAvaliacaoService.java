/*
 * Contract for laudo de avaliação work: generating a laudo by id, computing ValoresLaudoDTO for a
 * list of ids, generating a debit from ParamGeraDebitoLaudoDTO, and producing documents for a
 * batch of DocumentoDTO.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.tributos.dto.DocumentoDTO;
import br.com.ralronex.tributos.dto.ParamGeraDebitoLaudoDTO;
import br.com.ralronex.tributos.dto.ValoresLaudoDTO;
import br.com.ralronex.tributos.ws.domain.GeraLaudoAvaliacaoResposta;
import br.com.ralronex.tributos.ws.rest.dto.GerarDebitoResponseDTO;

import java.util.List;

public interface LaudoAvaliacaoService {

    GeraLaudoAvaliacaoResposta geraLaudoAvaliacao(Long id);

    ValoresLaudoDTO calcularValorLaudo(List<Long> ids);

    GerarDebitoResponseDTO gerarDebito(ParamGeraDebitoLaudoDTO dto);

    List<DocumentoDTO> gerarDocumentoLoteLaudoAvaliacao(List<DocumentoDTO> documentos);
}
