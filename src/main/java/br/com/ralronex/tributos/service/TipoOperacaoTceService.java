/*
 * Finds the default operation type for a state by asking the repository for a row with a matching
 * unidadeFederacao and padrao set to true; the CRUD operations come from CrudService.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.TipoOperacaoTce;
import br.com.ralronex.tributos.repository.TipoOperacaoTceRepository;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;

/**
 * The operation types of the audit courts (tipooperacaotce).
 */
@Service
@RequiredArgsConstructor
public class TipoOperacaoTceService extends CrudService<TipoOperacaoTce, Long> {

    private final TipoOperacaoTceRepository tipoOperacaoTceRepository;

    /**
     * The type flagged as default for the state's court; a state with none can't have its files
     * made.
     */
    public TipoOperacaoTce findTipoOperacaoTcePadrao(String unidadeFederacao) {
        // The state code is matched ignoring case, so "ab" and "AB" find the same row; when
        // several defaults exist, the lowest id wins.
        return tipoOperacaoTceRepository.findFirstByUnidadeFederacaoIgnoreCaseAndPadraoOrderById(unidadeFederacao, Boolean.TRUE)
                .orElseThrow(() -> new EloValidationException(String.format(
                        "Não há tipo de operação TCE padrão cadastrado para a unidade de federação \"%s\".", unidadeFederacao)));
    }
}
