/*
 * Logs each processed item of the chunk with its id, print lot, carnê situacao, the carnê's
 * entidade/exercicio/numero and any boleto error; nothing is written to the database here.
 */
package br.com.ralronex.tributos.batch.calculoloteimpressaogeracaocarne;

import br.com.ralronex.tributos.calculo.dto.CalculoLoteImpressaoItemDTO;

import java.util.List;

import lombok.extern.slf4j.Slf4j;

import org.springframework.batch.item.ItemWriter;
import org.springframework.stereotype.Component;

/**
 * The carnês were saved with their cadastros by the processor; the outcome of each item is logged.
 */
@Slf4j
@Component
public class CalculoGeracaoCarneBatchWriter implements ItemWriter<CalculoLoteImpressaoItemDTO> {

    @Override
    public void write(List<? extends CalculoLoteImpressaoItemDTO> items) {
        // A null boleto error is printed as an empty string, so the log line does not end with
        // "null".
        items.forEach(item -> log.info("Carnê do item {} do lote de impressão {}: {} {}/{}/{} {}", item.getId(),
                item.getIdCalculoLoteImpressao(), item.getSituacaoCarne(), item.getEntidadeCarne(), item.getExercicioCarne(),
                item.getNumeroCarne(), item.getErroEmissaoBoleto() == null ? "" : item.getErroEmissaoBoleto()));
    }
}
