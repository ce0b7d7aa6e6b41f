/*
 * Exposes REST endpoints that link stored boletos and convênios to bank registration and Pix
 * services. Most handlers load a Bloqueto or Convenio by id and answer 404 through RestException
 * when it is missing. They then pass the entity to a receiver service and save what the receiver
 * returns through BloquetoService. Registration combines bank registration with Pix QR code
 * generation, and it tolerates a QR failure when the general parameter PERMITE_REGISTRO_SEM_QRCODE
 * allows it. Pix payments are looked up or taken from a webhook, and the Itaú barcode update runs
 * as a batch job for every boleto or directly for one.
 */
package br.com.ralronex.tributos.resource.integracaoboleto;

import br.com.ralronex.core.enumerable.common.SimNao;
import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.exception.RestException;
import br.com.ralronex.tributos.domain.Bloqueto;
import br.com.ralronex.tributos.domain.Convenio;
import br.com.ralronex.tributos.domain.ParametroGeralEnum;
import br.com.ralronex.tributos.domain.integracaoboleto.IntegracaoBoletoPixLog;
import br.com.ralronex.tributos.domain.pagamento.BaixaAutomaticaDetalhe;
import br.com.ralronex.tributos.dto.CodigoBarrasDTO;
import br.com.ralronex.tributos.dto.integracaoboleto.ConsultaPixResponseDTO;
import br.com.ralronex.tributos.dto.integracaoboleto.IntegracaoPixResponseDTO;
import br.com.ralronex.tributos.dto.integracaoboleto.itau.CodigoBarrasQrCodePixItauDTO;
import br.com.ralronex.tributos.service.BloquetoService;
import br.com.ralronex.tributos.service.ConvenioService;
import br.com.ralronex.tributos.service.ParametroGeralService;
import br.com.ralronex.tributos.service.batch.UpdateCodigoBarrasQRCodeJobStarter;
import br.com.ralronex.tributos.service.integracaoboleto.IntegracaoBoletoRegistradoReceiver;
import br.com.ralronex.tributos.service.integracaoboleto.IntegracaoPixReceiver;
import br.com.ralronex.tributos.service.integracaoboleto.sicoob.IntegracaoPixPagoContext;

import com.fasterxml.jackson.databind.JsonNode;

import java.time.LocalDate;
import java.util.List;
import java.util.Optional;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.batch.core.JobParametersInvalidException;
import org.springframework.batch.core.repository.JobExecutionAlreadyRunningException;
import org.springframework.batch.core.repository.JobInstanceAlreadyCompleteException;
import org.springframework.batch.core.repository.JobRestartException;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/integracao-boleto")
@AllArgsConstructor
@Slf4j
public class IntegracaoBoletoResource {

    private final IntegracaoPixReceiver integracaoPixReceiver;
    private final BloquetoService bloquetoService;
    private final IntegracaoBoletoRegistradoReceiver integracaoBoletoRegistradoReceiver;
    private final ConvenioService convenioService;
    private final IntegracaoPixPagoContext integracaoPixPagoContext;
    private final UpdateCodigoBarrasQRCodeJobStarter updateCodigoBarrasQRCodeJobStarter;
    private final ParametroGeralService parametroGeralService;

    @PostMapping("/{id}/geraqrcodepix")
    public ResponseEntity<IntegracaoPixResponseDTO> gerarQrCode(@PathVariable Long id) {
        log.debug("Iniciando requisição para gerar QR Code do boleto {}", id);
        Bloqueto bloqueto = bloquetoService.findById(id).orElseThrow(() -> new RestException(HttpStatus.NOT_FOUND, "Bloqueto não encontrado"));
        log.debug("Boleto {} encontrado", id);

        // The receiver fills in the QR text and txid. The response reads both from the saved
        // entity, so it reflects what was stored.
        Bloqueto boleto = bloquetoService.save(integracaoPixReceiver.gerarQrCodePix(bloqueto));
        IntegracaoPixResponseDTO integracaoPixResponseDTO = new IntegracaoPixResponseDTO();
        integracaoPixResponseDTO.setTextoQrCode(boleto.getTextoQrCode());
        integracaoPixResponseDTO.setTxid(boleto.getTxidPix());

        log.debug("Finalizando requisição para gerar QR Code do boleto {}", id);
        return ResponseEntity.ok(integracaoPixResponseDTO);
    }

    @PostMapping("/{id}/registrageraqrcodepix")
    public ResponseEntity<IntegracaoPixResponseDTO> registrarGerarQrCode(@PathVariable Long id) {
        Bloqueto boleto = bloquetoService.findById(id).orElseThrow(() -> new RestException(HttpStatus.NOT_FOUND, "Bloqueto não encontrado"));

        // Boolean.TRUE.equals treats a null flag as false, so a convênio whose flag was never set
        // goes to the else branch. That branch fails with a message naming the convênio id.
        if (Boolean.TRUE.equals(boleto.getModeloBloqueto().getConvenio().getRegistraBoletoOnline())) {
            CodigoBarrasDTO codigoBarrasDTO = integracaoBoletoRegistradoReceiver.receiveRequest(boleto);
            // Validation runs before anything is copied onto the boleto, so invalid barcode data
            // ends the request before any save.
            codigoBarrasDTO.validaDadosCodigoBarras();
            boleto.setCodigoBarras(codigoBarrasDTO);
            boleto.setNossoNumero(codigoBarrasDTO.getNossoNumero());
            IntegracaoPixResponseDTO integracaoPixResponseDTO = new IntegracaoPixResponseDTO();

            // The flag is read before the try so the catch block can decide whether to rethrow or
            // continue.
            Boolean permiteRegistroSemQrCode = parametroGeralService.getParamValueAsBoolean(ParametroGeralEnum.PERMITE_REGISTRO_SEM_QRCODE);

            try {
                // On success this single save stores the barcode and nosso número set above
                // together with the QR data.
                boleto = bloquetoService.save(integracaoPixReceiver.gerarQrCodePix(boleto));
                integracaoPixResponseDTO.setTextoQrCode(boleto.getTextoQrCode());
                integracaoPixResponseDTO.setTxid(boleto.getTxidPix());
            } catch (Exception e) {
                if (!permiteRegistroSemQrCode) {
                    // When registering without a QR code is not allowed, the original exception
                    // propagates, and this handler saves nothing.
                    throw e;
                }
                log.error("Erro ao gerar qrCode, porém está permitindo registrar o boleto sem qrcode", e);
                // The failed generation's rollback detached the boleto, so the registered one is read again.
                boleto = bloquetoService.findById(id).orElseThrow();
                // The reloaded entity lacks the registration data, so the barcode and nosso número
                // are applied again before saving. The response DTO keeps its QR text and txid
                // unset, so the caller still gets 200 but with no QR data.
                boleto.setCodigoBarras(codigoBarrasDTO);
                boleto.setNossoNumero(codigoBarrasDTO.getNossoNumero());
                boleto = bloquetoService.save(boleto);
            }

            return ResponseEntity.ok(integracaoPixResponseDTO);

        } else {
            throw new EloValidationException(String.format("O convênio do boleto não está configurado para registro on-line: Convênio %d", boleto.getModeloBloqueto().getConvenio().getId()));
        }
    }

    @PutMapping("/{id}/alterarvencimento/{vencimento}")
    public ResponseEntity<String> alterarVencimento(@PathVariable Long id, @PathVariable String vencimento) {
        Bloqueto bloqueto = bloquetoService.findById(id).orElseThrow(() -> new RestException(HttpStatus.NOT_FOUND, "Bloqueto não encontrado"));
        // The date must be in ISO year-month-day form. Any other text makes LocalDate.parse throw
        // DateTimeParseException before the receiver is called.
        bloquetoService.save(integracaoBoletoRegistradoReceiver.updateVencimentoBoleto(bloqueto, LocalDate.parse(vencimento)));

        return ResponseEntity.ok("Boleto alterado com sucesso");
    }

    @GetMapping("/consultarpagamentopix/{idConvenio}")
    public ResponseEntity<ConsultaPixResponseDTO> getPagamentoPix(@PathVariable Long idConvenio,
                                                                  @RequestParam(required = false, name = "e2eId") Optional<String> e2eId,
                                                                  @RequestParam(required = false, name = "txid") Optional<String> txid) {
        Convenio convenio = convenioService.findById(idConvenio).orElseThrow(() ->
                new RestException(HttpStatus.NOT_FOUND, String.format("Convênio não encontrado com o id %d.", idConvenio)));
        // Only RestException from the receiver is turned into a 200 whose body holds SimNao.NAO's
        // sigla and the error message. The not-found RestException above is outside the try, so a
        // missing convênio still yields 404.
        try {
            return ResponseEntity.ok(integracaoPixReceiver.getPagamentoPix(txid, e2eId, convenio));
        } catch (RestException restException) {
            return ResponseEntity.ok(new ConsultaPixResponseDTO(SimNao.NAO.getSigla(), restException.getMessage()));
        }
    }

    @GetMapping("/{idConvenio}/webhook")
    public ResponseEntity getWebHook(@PathVariable Long idConvenio) {
        // Every GET returns 200 with an empty body, and idConvenio is not read.
        return ResponseEntity.ok().build();
    }

    @PostMapping("/{idConvenio}/webhook/pix")
    public ResponseEntity<List<BaixaAutomaticaDetalhe>> getWebHookPix(@PathVariable Long idConvenio, @RequestBody JsonNode pixPagos) {
        // The raw JSON body goes unparsed to the context together with the convênio id. The
        // BaixaAutomaticaDetalhe list it produces is returned as the response.
        return ResponseEntity.ok(integracaoPixPagoContext.processarPixPagosWebHook(pixPagos, idConvenio));
    }

    @GetMapping("/atualiza-codigo-barras-boleto-itau")
    public ResponseEntity<Void> updateCodigoBarrasBoleto() throws JobParametersInvalidException, JobExecutionAlreadyRunningException,
            JobRestartException, JobInstanceAlreadyCompleteException {

        // The job is started with nothing taken from the request. The 200 is sent once startJob
        // returns, and the job's exceptions are declared and propagated.
        updateCodigoBarrasQRCodeJobStarter.startJob();
        return ResponseEntity.ok().build();
    }

    @GetMapping("{idBoleto}/atualiza-codigo-barras-boleto-itau")
    public ResponseEntity<IntegracaoBoletoPixLog> updateCodigoBarrasUmBoleto(@PathVariable Long idBoleto) throws JobParametersInvalidException, JobExecutionAlreadyRunningException,
            JobRestartException, JobInstanceAlreadyCompleteException {

        // The service builds the Itaú barcode and QR code DTO for this one boleto. The receiver
        // updates the boleto directly, without a batch job, and its IntegracaoBoletoPixLog becomes
        // the response body.
        CodigoBarrasQrCodePixItauDTO codigoBarrasQrCodePixItauDTO = bloquetoService.findBloquetoNaoPagoAndcnab750arquivodetalhe(idBoleto);
        return ResponseEntity.ok(integracaoPixReceiver.updateCodigoBarrasBoleto(codigoBarrasQrCodePixItauDTO));
    }
}
