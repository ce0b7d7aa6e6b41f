/*
 * Contract for one bank's PIX work. QR code generation has three steps: an optional before hook,
 * the bank call that returns an IntegracaoPixResponseDTO, and an after hook that by default copies
 * that response onto the boleto. The contract also covers querying a payment under a convênio, and
 * updating a boleto's barcode from a callback DTO, whose signature declares Spring Batch launch
 * exceptions.
 */
package br.com.ralronex.tributos.service.integracaoboleto;

import br.com.ralronex.tributos.domain.Bloqueto;
import br.com.ralronex.tributos.domain.Convenio;
import br.com.ralronex.tributos.domain.integracaoboleto.IntegracaoBoletoPixLog;
import br.com.ralronex.tributos.dto.integracaoboleto.ConsultaPixResponseDTO;
import br.com.ralronex.tributos.dto.integracaoboleto.IntegracaoPixResponseDTO;
import br.com.ralronex.tributos.dto.integracaoboleto.itau.CodigoBarrasQrCodePixItauDTO;

import java.util.Optional;

import org.springframework.batch.core.JobParametersInvalidException;
import org.springframework.batch.core.repository.JobExecutionAlreadyRunningException;
import org.springframework.batch.core.repository.JobInstanceAlreadyCompleteException;
import org.springframework.batch.core.repository.JobRestartException;

/**
 * One bank's PIX strategy; getCodigoBanco is its dispatch key in IntegracaoPixReceiver.
 */
public interface IntegracaoPix {

    Long getCodigoBanco();

    /**
     * A no-op unless an implementation overrides it.
     */
    default void beforeGenerateQrCodePix(Bloqueto boleto) {
    }

    IntegracaoPixResponseDTO generateQrCodePix(Bloqueto boleto);

    /**
     * Copies the QR code text and txid onto the boleto; nothing is saved.
     */
    default void afterGenerateQrCodePix(Bloqueto boleto, IntegracaoPixResponseDTO response) {
        boleto.setTextoQrCode(response.getTextoQrCode());
        boleto.setTxidPix(response.getTxid());
    }

    /**
     * Both identifiers are Optional, so a caller may pass only the one it has.
     */
    ConsultaPixResponseDTO getPagamento(Optional<String> txid, Optional<String> endToEndId, Convenio convenio);

    IntegracaoBoletoPixLog updateCodigoBarrasBoleto(CodigoBarrasQrCodePixItauDTO boleto) throws JobInstanceAlreadyCompleteException,
            JobExecutionAlreadyRunningException, JobParametersInvalidException, JobRestartException;
}
