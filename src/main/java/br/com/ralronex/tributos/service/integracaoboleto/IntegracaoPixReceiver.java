/*
 * Dispatches PIX operations to the IntegracaoPix implementation registered for a bank code. The
 * bank code is read from the boleto's or convention's bank, or from the DTO in the barcode update.
 * QR code generation and payment lookup both check the convention's utilizaPix flag. The
 * dispatcher itself creates no transaction for the barcode update. Unknown bank codes fail in
 * getService before any other work.
 */
package br.com.ralronex.tributos.service.integracaoboleto;

import br.com.ralronex.core.exception.RestException;
import br.com.ralronex.tributos.domain.Banco;
import br.com.ralronex.tributos.domain.Bloqueto;
import br.com.ralronex.tributos.domain.Convenio;
import br.com.ralronex.tributos.domain.ModeloBoleto;
import br.com.ralronex.tributos.domain.integracaoboleto.IntegracaoBoletoPixLog;
import br.com.ralronex.tributos.dto.integracaoboleto.ConsultaPixResponseDTO;
import br.com.ralronex.tributos.dto.integracaoboleto.IntegracaoPixResponseDTO;
import br.com.ralronex.tributos.dto.integracaoboleto.itau.CodigoBarrasQrCodePixItauDTO;

import com.google.common.base.Stopwatch;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang.Validate;
import org.springframework.batch.core.JobParametersInvalidException;
import org.springframework.batch.core.repository.JobExecutionAlreadyRunningException;
import org.springframework.batch.core.repository.JobInstanceAlreadyCompleteException;
import org.springframework.batch.core.repository.JobRestartException;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Slf4j
@Service
public class IntegracaoPixReceiver {

    /**
     * Keyed by bank code. The map is built once from every injected IntegracaoPix, and toMap
     * throws IllegalStateException if two share a code.
     */
    private Map<Long, IntegracaoPix> services;

    public IntegracaoPixReceiver(List<IntegracaoPix> services) {
        this.services = services.stream()
                .collect(Collectors.toMap(IntegracaoPix::getCodigoBanco, Function.identity()));
    }

    /**
     * REQUIRES_NEW suspends any caller transaction, so the generation commits or rolls back on its
     * own. This works only when the method is called through the Spring proxy.
     */
    @Transactional(propagation = Propagation.REQUIRES_NEW)
    public Bloqueto gerarQrCodePix(Bloqueto boleto) {
        // commons-lang Validate.notNull throws IllegalArgumentException for a null boleto.
        Validate.notNull(boleto);
        // A boleto that already has QR text is returned unchanged, so repeated calls do not ask
        // the bank again.
        if (Objects.nonNull(boleto.getTextoQrCode())) {
            return boleto;
        }

        // Resolved before the PIX flag check, so an unknown bank reports IllegalArgumentException
        // even when PIX is disabled.
        IntegracaoPix service = this.getService(boleto.getModeloBloqueto().getConvenio().getBanco().getId());
        log.debug("Recuperou a service para fazer a geração do qrcode do boleto {}", boleto.getId());

        // Only an explicit FALSE blocks generation; a null utilizaPix is allowed through. That is
        // the opposite of getPagamentoPix.
        if (Boolean.FALSE.equals(boleto.getModeloBloqueto().getConvenio().getUtilizaPix())) {
            throw new RestException(
                    HttpStatus.INTERNAL_SERVER_ERROR,
                    String.format(
                            "Integração PIX desabilitada para o convênio %s.",
                            boleto.getModeloBloqueto().getConvenio().getDescricao()
                    )
            );
        }

        Stopwatch stopwatch = Stopwatch.createStarted();
        log.info(String.format("Iniciando a integração de pix do banco %s para o boleto %d",
                Optional.ofNullable(boleto.getModeloBloqueto()).map(ModeloBoleto::getConvenio).map(Convenio::getBanco).map(Banco::getDescricao).orElse(""),
                boleto.getId()
        ));

        // Hooks run in order: before, generate, after. The same boleto instance received is
        // returned.
        service.beforeGenerateQrCodePix(boleto);
        IntegracaoPixResponseDTO response = service.generateQrCodePix(boleto);
        service.afterGenerateQrCodePix(boleto, response);

        stopwatch.stop();

        log.info(String.format("Integração de pix para o boleto %d finalizada com duração de %d m %d s %d ms",
                boleto.getId(),
                stopwatch.elapsed(TimeUnit.MINUTES),
                stopwatch.elapsed(TimeUnit.SECONDS),
                stopwatch.elapsed(TimeUnit.MILLISECONDS)
        ));

        return boleto;
    }

    /**
     * Both identifiers are passed to the bank implementation as given, empty or not; this method
     * does not check that either is present.
     */
    public ConsultaPixResponseDTO getPagamentoPix(Optional<String> txid, Optional<String> endToendIdentification, Convenio convenio) {
        Validate.notNull(convenio);

        IntegracaoPix service = this.getService(convenio.getBanco().getId());

        // Requires utilizaPix to be exactly TRUE, so null is rejected here, unlike in
        // gerarQrCodePix.
        if (!Boolean.TRUE.equals(convenio.getUtilizaPix())) {
            throw new RestException(
                    HttpStatus.INTERNAL_SERVER_ERROR,
                    String.format(
                            "Integração PIX desabilitada para o convênio %s.",
                            convenio.getDescricao()
                    )
            );
        }

        Stopwatch stopwatch = Stopwatch.createStarted();
        log.info(String.format("Iniciando a consulta de pagamentos de pix do banco %s",
                Optional.ofNullable(convenio).map(Convenio::getBanco).map(Banco::getDescricao).orElse("")
        ));

        ConsultaPixResponseDTO pagamento = service.getPagamento(txid, endToendIdentification, convenio);

        stopwatch.stop();

        log.info(String.format("Integração de consulta de pagamentos de pix para o banco %d finalizada com duração de %d m %d s %d ms",
                convenio.getBanco().getId(),
                stopwatch.elapsed(TimeUnit.MINUTES),
                stopwatch.elapsed(TimeUnit.SECONDS),
                stopwatch.elapsed(TimeUnit.MILLISECONDS)
        ));

        return pagamento;
    }

    /**
     * The Spring Batch exceptions are not handled here; they come straight from the selected
     * implementation.
     */
    public IntegracaoBoletoPixLog updateCodigoBarrasBoleto(CodigoBarrasQrCodePixItauDTO boleto) throws JobInstanceAlreadyCompleteException, JobExecutionAlreadyRunningException, JobParametersInvalidException, JobRestartException {
        IntegracaoPix service = this.getService(boleto.getIdBanco());
        return service.updateCodigoBarrasBoleto(boleto);
    }

    /**
     * Throws IllegalArgumentException naming the bank code instead of returning null for banks
     * with no implementation.
     */
    private IntegracaoPix getService(Long banco) {
        if (!this.services.containsKey(banco)) {
            throw new IllegalArgumentException("Unknown request type: " + banco);
        }

        return this.services.get(banco);
    }
}
