/*
 * Flattens each chunk's per-debt item lists into one list and saves it with a single saveAll call.
 */
package br.com.ralronex.tributos.batch.consultadebito;

import br.com.ralronex.tributos.domain.ConsultaDebitoItem;
import br.com.ralronex.tributos.repository.ConsultaDebitoItemRepository;

import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;

import org.springframework.batch.item.ItemWriter;
import org.springframework.stereotype.Component;

/**
 * Saves the items found for each debt of the chunk.
 */
@Component
@RequiredArgsConstructor
public class ConsultaDebitoBatchWriter implements ItemWriter<List<ConsultaDebitoItem>> {

    private final ConsultaDebitoItemRepository consultaDebitoItemRepository;

    @Override
    public void write(List<? extends List<ConsultaDebitoItem>> items) {
        // Each element of items is the list the processor produced for one debt. An empty list
        // adds nothing, so a chunk whose lists are all empty saves an empty list.
        consultaDebitoItemRepository.saveAll(items.stream().flatMap(Collection::stream).collect(Collectors.toList()));
    }
}
