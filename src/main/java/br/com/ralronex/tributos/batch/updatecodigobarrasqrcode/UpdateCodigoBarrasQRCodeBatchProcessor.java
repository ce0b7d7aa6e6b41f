/*
 * Hands each boleto to IntegracaoPixReceiver, which changes its charge at the bank and returns the
 * call's log. A RestException thrown from here is skipped by the step, so the boleto gets no
 * written log.
 */
package br.com.ralronex.tributos.batch.updatecodigobarrasqrcode;

import br.com.ralronex.tributos.domain.integracaoboleto.IntegracaoBoletoPixLog;
import br.com.ralronex.tributos.dto.integracaoboleto.itau.CodigoBarrasQrCodePixItauDTO;
import br.com.ralronex.tributos.service.integracaoboleto.IntegracaoPixReceiver;

import lombok.RequiredArgsConstructor;

import org.springframework.batch.item.ItemProcessor;
import org.springframework.stereotype.Component;

/**
 * Changes the boleto's charge at its bank; the log of the call is the item written.
 */
@Component
@RequiredArgsConstructor
public class UpdateCodigoBarrasQRCodeBatchProcessor implements ItemProcessor<CodigoBarrasQrCodePixItauDTO, IntegracaoBoletoPixLog> {

    private final IntegracaoPixReceiver integracaoPixReceiver;

    @Override
    public IntegracaoBoletoPixLog process(CodigoBarrasQrCodePixItauDTO boleto) throws Exception {
        // If this returns null, Spring Batch filters the boleto out, so it is neither written nor
        // counted in the write count used by the job listener.
        return integracaoPixReceiver.updateCodigoBarrasBoleto(boleto);
    }
}
