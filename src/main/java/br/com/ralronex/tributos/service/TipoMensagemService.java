/*
 * Loads the TipoMensagem row whose id equals the enum's numeric value. When the row is absent, it
 * fails with a validation error naming both the code and its description.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.domain.tipomensagem.TipoMensagem;
import br.com.ralronex.tributos.domain.tipomensagem.TipoMensagemEnum;
import br.com.ralronex.tributos.repository.TipoMensagemRepository;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;

/**
 * The message types that classify the lines of a payment lot; their rows are keyed by the
 * TipoMensagemEnum code.
 */
@Service
@RequiredArgsConstructor
public class TipoMensagemService {

    private final TipoMensagemRepository tipoMensagemRepository;

    public TipoMensagem findTipoMensagem(TipoMensagemEnum tipoMensagemEnum) {
        // Each call queries the repository; nothing is cached here.
        return tipoMensagemRepository.findById(tipoMensagemEnum.getValue())
                .orElseThrow(() -> new EloValidationException(String.format("Tipo de mensagem %d - %s não cadastrado.",
                        tipoMensagemEnum.getValue(), tipoMensagemEnum.getDescricao())));
    }
}
