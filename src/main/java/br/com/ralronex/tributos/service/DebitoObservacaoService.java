/*
 * Appends a free-text observation to a debit found by the idDebito of the DTO and saves the debit,
 * all in one transaction.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.domain.Debito;
import br.com.ralronex.tributos.dto.DebitoIdDTO;
import br.com.ralronex.tributos.dto.DebitoManualObservacaoDTO;
import br.com.ralronex.tributos.repository.DebitoRepository;
import br.com.ralronex.tributos.security.SecurityUtils;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Notes written on a debit by the operations done on it.
 */
@Service
@RequiredArgsConstructor
public class DebitoObservacaoService {

    private final DebitoRepository debitoRepository;

    @Transactional
    public Debito save(DebitoIdDTO debitoIdDTO, String observacao) {
        // An unknown id fails before any note is built.
        Debito debito = debitoRepository.findById(debitoIdDTO.getIdDebito())
                .orElseThrow(() -> new EloValidationException(String.format("Débito %d não encontrado.", debitoIdDTO.getIdDebito())));
        // The note is built through the DTO and stamped with the current user taken from
        // SecurityUtils.
        var debitoObservacao = DebitoManualObservacaoDTO.of(observacao).toEntity(SecurityUtils.getUserAise());
        debitoObservacao.setDebito(debito);
        debito.getObservacoes().add(debitoObservacao);
        // Runs after the new note has joined the collection, so whatever it sets on the
        // observations also covers the new one.
        debito.setObservacoesId();
        return debitoRepository.save(debito);
    }
}
