/*
 * Routes received-PIX work to the bank-specific PixPagoService. Both entry points run in a
 * transaction and look up the convênio by id, failing with a validation error when it is absent.
 * They then use the first injected service whose accept returns TRUE for that convênio. The manual
 * import also needs a convênio and a reference date. The webhook path builds a log with the
 * convênio id and the current time and passes it to the chosen service.
 */
package br.com.ralronex.tributos.service.integracaoboleto.sicoob;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.domain.Convenio;
import br.com.ralronex.tributos.domain.integracaoboleto.IntegracaoPixPagoLog;
import br.com.ralronex.tributos.domain.pagamento.BaixaAutomaticaDetalhe;
import br.com.ralronex.tributos.dto.pagamento.ImportacaoPixPagoDTO;
import br.com.ralronex.tributos.dto.pagamento.ImportacaoPixPagoResultadoDTO;
import br.com.ralronex.tributos.service.ConvenioService;

import com.fasterxml.jackson.databind.JsonNode;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Objects;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Hands a PIX import (or a bank's PIX webhook call) to the PixPagoService of the convênio's bank.
 */
@Service
@RequiredArgsConstructor
public class IntegracaoPixPagoContext {

    /**
     * All PixPagoService beans; their order decides which one wins when several accept the same
     * convênio.
     */
    private final List<PixPagoService> pixPagoServices;

    private final ConvenioService convenioService;

    @Transactional
    public ImportacaoPixPagoResultadoDTO importar(ImportacaoPixPagoDTO dto) {
        // Checked before any lookup, so a null convênio id never reaches findById.
        if (Objects.isNull(dto.getConvenio()) || Objects.isNull(dto.getDataReferencia())) {
            throw new EloValidationException("Informe o convênio e a data de referência da importação de PIX.");
        }
        Convenio convenio = findConvenio(dto.getConvenio());
        return getService(convenio).importarPixPago(convenio, dto.getDataReferencia());
    }

    /**
     * The call is logged under the convênio whatever its outcome, with no user: the bank makes it
     * without signing in.
     */
    @Transactional
    public List<BaixaAutomaticaDetalhe> processarPixPagosWebHook(JsonNode pixPagos, Long idConvenio) {
        Convenio convenio = findConvenio(idConvenio);
        IntegracaoPixPagoLog log = new IntegracaoPixPagoLog();
        log.setConvenio(convenio.getId());
        // Stamped with server time when the call arrives, before the service does any work.
        log.setDataIntegracao(LocalDateTime.now());
        return getService(convenio).processarPixPagosWebHook(pixPagos, convenio, log);
    }

    private Convenio findConvenio(Long id) {
        return convenioService.findById(id)
                .orElseThrow(() -> new EloValidationException(String.format("Convênio %d não encontrado.", id)));
    }

    private PixPagoService getService(Convenio convenio) {
        return pixPagoServices.stream()
                .filter(service -> Objects.nonNull(convenio.getBanco()) && Boolean.TRUE.equals(service.accept(convenio)))
                .findFirst()
                .orElseThrow(() -> new EloValidationException(String.format("Não há integração de PIX para o banco do convênio %s.",
                        convenio.getDescricao())));
    }
}
