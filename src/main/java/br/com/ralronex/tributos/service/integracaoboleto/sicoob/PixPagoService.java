/*
 * Contract of a bank's received-PIX source. It imports the PIX of one reference date for a
 * convênio, turns a webhook payload into automatic-settlement details using the log the caller
 * supplies, and toggles the convênio's webhook.
 */
package br.com.ralronex.tributos.service.integracaoboleto.sicoob;

import br.com.ralronex.tributos.domain.Convenio;
import br.com.ralronex.tributos.domain.integracaoboleto.IntegracaoPixPagoLog;
import br.com.ralronex.tributos.domain.pagamento.BaixaAutomaticaDetalhe;
import br.com.ralronex.tributos.dto.pagamento.ImportacaoPixPagoResultadoDTO;

import com.fasterxml.jackson.databind.JsonNode;

import java.time.LocalDate;
import java.util.List;

/**
 * A bank's source of received PIX; accept says whether it serves the convênio's bank.
 */
public interface PixPagoService {

    /**
     * Returns Boolean, not boolean; IntegracaoPixPagoContext treats anything but TRUE, null
     * included, as a refusal.
     */
    Boolean accept(Convenio convenio);

    ImportacaoPixPagoResultadoDTO importarPixPago(Convenio convenio, LocalDate dataReferencia);

    List<BaixaAutomaticaDetalhe> processarPixPagosWebHook(JsonNode pixPagos, Convenio convenio, IntegracaoPixPagoLog log);

    void togglePixBoletoPagoWebhook(Convenio convenio);
}
