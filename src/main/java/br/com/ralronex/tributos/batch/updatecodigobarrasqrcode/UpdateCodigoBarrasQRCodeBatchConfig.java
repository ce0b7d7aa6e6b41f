/*
 * Declares the Itaú barcode and QR code update job as one fault-tolerant step. The reader yields
 * one boleto DTO at a time, the processor calls the bank and returns the log of the call, and the
 * writer saves the logs of each chunk. A RestException is skipped with no practical limit, so
 * refused boletos never fail the job. The job listener afterwards reports the write and skip
 * counts.
 */
package br.com.ralronex.tributos.batch.updatecodigobarrasqrcode;

import br.com.ralronex.core.exception.RestException;
import br.com.ralronex.tributos.domain.JobType;
import br.com.ralronex.tributos.domain.integracaoboleto.IntegracaoBoletoPixLog;
import br.com.ralronex.tributos.dto.integracaoboleto.itau.CodigoBarrasQrCodePixItauDTO;

import org.springframework.batch.core.Job;
import org.springframework.batch.core.Step;
import org.springframework.batch.core.configuration.annotation.JobBuilderFactory;
import org.springframework.batch.core.configuration.annotation.StepBuilderFactory;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * Sends the barcode of every unpaid Itaú boleto with a PIX charge to the bank's charge (PATCH
 * cobv) and keeps the log of each call. A boleto the bank refuses is skipped; its error log was
 * saved by the bank service.
 */
@Configuration
public class UpdateCodigoBarrasQRCodeBatchConfig {

    /**
     * Ten boletos are read, sent to the bank and have their logs saved per chunk transaction. The
     * constant is package-visible so other classes in this package can share it.
     */
    static final int BOLETOS_POR_TRANSACAO = 10;

    @Bean
    @Qualifier("updateCodigoBarrasQRCodeBatchJob")
    public Job updateCodigoBarrasQRCodeBatchJob(JobBuilderFactory jobBuilderFactory, UpdateCodigoBarrasQRCodeJobListener listener,
                                                Step updateCodigoBarrasQRCodeStep) {
        // No parameters validator is set, so the job accepts any job parameters.
        return jobBuilderFactory.get(JobType.ATUALIZACAO_CODIGO_BARRAS_QRCODE_ITAU.getTipo())
                .listener(listener)
                .start(updateCodigoBarrasQRCodeStep)
                .build();
    }

    @Bean
    public Step updateCodigoBarrasQRCodeStep(StepBuilderFactory stepBuilderFactory, UpdateCodigoBarrasQRCodeBatchReader reader,
                                             UpdateCodigoBarrasQRCodeBatchProcessor processor, UpdateCodigoBarrasQRCodeBatchWriter writer) {
        // With the skip limit at Integer.MAX_VALUE, every RestException is skipped. The step fails
        // only on another exception type, which then makes the listener send the error
        // notification.
        return stepBuilderFactory.get("updateCodigoBarrasQRCodeStep")
                .<CodigoBarrasQrCodePixItauDTO, IntegracaoBoletoPixLog>chunk(BOLETOS_POR_TRANSACAO)
                .reader(reader)
                .processor(processor)
                .writer(writer)
                .faultTolerant()
                // A chunk rolled back for a skipped boleto is written again without calling the bank twice.
                .processorNonTransactional()
                .skip(RestException.class)
                .skipLimit(Integer.MAX_VALUE)
                .build();
    }
}
