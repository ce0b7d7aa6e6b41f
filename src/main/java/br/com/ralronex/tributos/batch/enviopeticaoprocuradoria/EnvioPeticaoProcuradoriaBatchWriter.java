/*
 * Saves each chunk's Documento entities with whatever the processor changed on them; with the
 * step's chunk size of one, the list holds a single petition.
 */
package br.com.ralronex.tributos.batch.enviopeticaoprocuradoria;

import br.com.ralronex.tributos.domain.Documento;
import br.com.ralronex.tributos.repository.DocumentoRepository;

import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.batch.item.ItemWriter;
import org.springframework.stereotype.Component;

/**
 * Records the petitions sent to the Procuradoria as sent.
 */
@Component
@RequiredArgsConstructor
public class EnvioPeticaoProcuradoriaBatchWriter implements ItemWriter<Documento> {

    private final DocumentoRepository documentoRepository;

    @Override
    public void write(List<? extends Documento> peticoes) {
        documentoRepository.saveAll(peticoes);
    }
}
