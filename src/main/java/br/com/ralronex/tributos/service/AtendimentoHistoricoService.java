/*
 * Saves attendance history entries and lists one attendance's entries as DTOs, with the ordering
 * on data done by the repository query.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.tributos.domain.atendimento.AtendimentoHistorico;
import br.com.ralronex.tributos.dto.atendimento.AtendimentoHistoricoDTO;
import br.com.ralronex.tributos.repository.atendimento.AtendimentoHistoricoRepository;

import java.util.List;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;

/**
 * The cadastros an attendance went through.
 */
@Service
@RequiredArgsConstructor
public class AtendimentoHistoricoService {

    private final AtendimentoHistoricoRepository atendimentoHistoricoRepository;

    public AtendimentoHistorico save(AtendimentoHistorico historico) {
        // Returns what the repository returns, and callers should use that in place of the
        // argument.
        return atendimentoHistoricoRepository.save(historico);
    }

    /**
     * The history of the attendance, oldest first.
     */
    public List<AtendimentoHistoricoDTO> findByAtendimentoId(Long atendimento) {
        // No entries give an empty list, never null.
        return atendimentoHistoricoRepository.findByAtendimentoIdOrderByDataAsc(atendimento).stream()
            .map(AtendimentoHistoricoDTO::from)
            .collect(Collectors.toList());
    }
}
