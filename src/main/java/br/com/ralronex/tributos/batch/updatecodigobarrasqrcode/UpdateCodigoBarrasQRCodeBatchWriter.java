/*
 * Persists, with one saveAll per chunk, the logs returned by the processor. A boleto refused by
 * the bank threw in the processor and was skipped, so it never reaches this list.
 */
package br.com.ralronex.tributos.batch.updatecodigobarrasqrcode;

import br.com.ralronex.tributos.domain.integracaoboleto.IntegracaoBoletoPixLog;
import br.com.ralronex.tributos.repository.integracaoboleto.IntegracaoBoletoPixLogRepository;

import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.batch.item.ItemWriter;
import org.springframework.stereotype.Component;

/**
 * Saves the logs of the successful changes (the bank service returns them unsaved).
 */
@Component
@RequiredArgsConstructor
public class UpdateCodigoBarrasQRCodeBatchWriter implements ItemWriter<IntegracaoBoletoPixLog> {

    private final IntegracaoBoletoPixLogRepository integracaoBoletoPixLogRepository;

    @Override
    public void write(List<? extends IntegracaoBoletoPixLog> logs) {
        integracaoBoletoPixLogRepository.saveAll(logs);
    }
}
