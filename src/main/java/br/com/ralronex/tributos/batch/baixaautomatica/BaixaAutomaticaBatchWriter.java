/*
 * Logs each processed line of the chunk with its file sequence, lot/exercicio, situacao and
 * message; it writes nothing to the database.
 */
package br.com.ralronex.tributos.batch.baixaautomatica;

import br.com.ralronex.tributos.domain.pagamento.BaixaAutomaticaDetalhe;

import java.util.List;

import lombok.extern.slf4j.Slf4j;

import org.springframework.batch.item.ItemWriter;
import org.springframework.stereotype.Component;

/**
 * The lines were saved with their payments by the processor; the outcome of each is logged.
 */
@Slf4j
@Component
public class BaixaAutomaticaBatchWriter implements ItemWriter<BaixaAutomaticaDetalhe> {

    @Override
    public void write(List<? extends BaixaAutomaticaDetalhe> items) {
        // Sequence, lot and exercicio all come from the line's composite id, printed as
        // lote/exercicio.
        items.forEach(item -> log.info("Baixa da sequência {} do lote {}/{}: {} - {}", item.getId().getSequenciaArquivo(),
                item.getId().getLote(), item.getId().getExercicio(), item.getSituacao(), item.getMensagem()));
    }
}
