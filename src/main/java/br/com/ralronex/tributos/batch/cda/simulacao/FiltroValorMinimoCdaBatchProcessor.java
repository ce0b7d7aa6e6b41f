/*
 * Removes lot items whose total falls below a minimum certificate value. Before the step starts,
 * it reads that minimum from the JSON job parameter. For each item id it then loads the item and
 * computes its total, deleting items under the minimum and returning null so nothing is written
 * for them. Items at or above the minimum pass through unchanged. Per-item failures are logged
 * with the offending id.
 */
package br.com.ralronex.tributos.batch.cda.simulacao;

import br.com.ralronex.tributos.domain.documento.cda.LoteCdaItem;
import br.com.ralronex.tributos.dto.documento.cda.GeracaoLoteCdaDTO;
import br.com.ralronex.tributos.repository.documento.cda.LoteCdaItemRepository;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.math.BigDecimal;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.batch.core.StepExecution;
import org.springframework.batch.core.annotation.BeforeStep;
import org.springframework.batch.core.annotation.OnProcessError;
import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.batch.item.ItemProcessor;
import org.springframework.stereotype.Component;

@Component
@StepScope
@RequiredArgsConstructor
@Slf4j
public class FiltroValorMinimoCdaBatchProcessor implements ItemProcessor<Long, LoteCdaItem> {

    private static final String GERACAO_LOTE_CDA_DTO = "geracaoLoteCdaDto";

    private static final String ID_LOTE = "idLote";

    private final LoteCdaItemRepository loteCdaItemRepository;

    private final ObjectMapper objectMapper;

    /**
     * Set by beforeStep for each step execution; step scope gives each step run a fresh instance,
     * so process always compares against that run's parameter.
     */
    private BigDecimal valorMinimoCertidao;

    @BeforeStep
    public void beforeStep(StepExecution stepExecution) throws JsonProcessingException {

        String jsonGeracaoLoteCdaDto = stepExecution.getJobParameters().getString(GERACAO_LOTE_CDA_DTO);

        GeracaoLoteCdaDTO geracaoLoteCdaDto = objectMapper.readValue(jsonGeracaoLoteCdaDto, GeracaoLoteCdaDTO.class);

        this.valorMinimoCertidao = geracaoLoteCdaDto.getValorMinimoCertidao();

        log.info("Filtrando CDA's por valor mínimo - IdLote: {}, JobExecutionId: {}, ValorMinimoCertidao: {}.",
                stepExecution.getJobParameters().getLong(ID_LOTE), stepExecution.getJobExecution().getId(), valorMinimoCertidao);
    }

    @Override
    public LoteCdaItem process(Long itemId) throws Exception {

        LoteCdaItem item = loteCdaItemRepository.findOne(itemId);

        log.info("Processando LoteCdaItem - LoteCdaItem.Id: {}.", item.getId());

        BigDecimal totalItem = item.calculateValorTotal();
        // BigDecimal compareTo ignores scale, so 100 and 100.00 are equal. With a minimum of
        // 100.00, a total of 80.00 gives -1 and the item is deleted, while a total of exactly
        // 100.00 gives 0 and the item is kept.
        if (totalItem.compareTo(valorMinimoCertidao) < 0) {
            log.info("Removendo LoteCdaItem - LoteCdaItem.Id: {}.", item.getId());
            loteCdaItemRepository.deleteById(item.getId());
            // Flushes so the delete reaches the database at this point rather than when the
            // surrounding transaction commits.
            loteCdaItemRepository.flush();
            return null; // retornar nulo para não atualizar o item
        }

        return item;
    }

    /**
     * Spring Batch calls this when process throws for an item; it only logs, so whether the item
     * is skipped or the step fails depends on the step's configuration.
     */
    @OnProcessError
    public void onProcessError(Long itemId, Exception e) {
        log.error("CDA - Filtro Valor Mínimo de CDA - erro: {}\nLoteCdaItem.id: {})",
            e.getMessage(), itemId);
    }
}
