/*
 * Drives the accounting integration over HTTP: loading a batch's details, integrating a batch or a
 * set of dates, and republishing financial or patrimonial integrations. The batch and republish
 * calls run synchronously in the request. Date integration instead returns a Callable, which
 * Spring MVC runs on its async executor, freeing the servlet thread. Inside that Callable,
 * validarTarefaIntegracaoContabilProcessandoComMesmaData is called with the chosen dates before
 * any work starts. Patrimonial calls go to IntegracaoPatrimonialService and the rest to
 * IntegracaoContabilService.
 */
package br.com.ralronex.tributos.resource.integracaocontabil;

import br.com.ralronex.tributos.domain.integracaocontabil.IntegracaoPatrimonial;
import br.com.ralronex.tributos.domain.integracaocontabil.LoteIntegracaoContabil;
import br.com.ralronex.tributos.dto.integracaocontabil.IntegracaoPatrimonialContabilidadeDTO;
import br.com.ralronex.tributos.dto.integracaocontabil.LoteIntegracaoContabilDTO;
import br.com.ralronex.tributos.dto.integracaocontabil.SolicitacaoIntegracaoDTO;
import br.com.ralronex.tributos.security.SecurityUtils;
import br.com.ralronex.tributos.service.TarefaAssincronaService;
import br.com.ralronex.tributos.service.integracaocontabil.IntegracaoContabilService;
import br.com.ralronex.tributos.service.integracaocontabil.IntegracaoPatrimonialService;

import java.time.LocalDate;
import java.util.List;
import java.util.concurrent.Callable;

import javax.transaction.Transactional;
import javax.validation.Valid;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/integracao-contabil")
public class IntegracaoContabilResource {

    private final IntegracaoContabilService integracaoContabilService;
    private final IntegracaoPatrimonialService integracaoPatrimonialService;
    private final TarefaAssincronaService tarefaAssincronaService;

    public IntegracaoContabilResource(IntegracaoContabilService integracaoContabilService,
                                      IntegracaoPatrimonialService integracaoPatrimonialService,
                                      TarefaAssincronaService tarefaAssincronaService) {
        this.integracaoContabilService = integracaoContabilService;
        this.integracaoPatrimonialService = integracaoPatrimonialService;
        this.tarefaAssincronaService = tarefaAssincronaService;
    }

    @GetMapping("/lote/{id}")
    public ResponseEntity<LoteIntegracaoContabilDTO> load(@PathVariable("id") Long id) {
        // The response is always 200 with whatever DTO loadInformacoesLote returns. Unlike the
        // patrimonial lookup below, this method produces no 404, so an unknown id is left to the
        // service.
        return ResponseEntity.ok(integracaoContabilService.loadInformacoesLote(id));
    }

    @PostMapping("/integrar-lote")
    public ResponseEntity<LoteIntegracaoContabil> integrarLote(@RequestBody @Valid SolicitacaoIntegracaoDTO lote) {
        // The LoteIntegracaoContabil returned by integrarLote is put into the body as is, with no
        // DTO mapping.
        return ResponseEntity.ok(integracaoContabilService.integrarLote(lote));
    }

    @PostMapping("/integrar-datas")
    public Callable<Void> integrarDatas(@RequestBody List<LocalDate> datasSelecionadas) {
        // Spring MVC runs this lambda asynchronously and completes the response when it returns.
        // Because the result type is Void, the body stays empty.
        return () -> {
            // The user is read when the Callable runs, not when the request arrives. The values
            // are captured as strings for integrarDatasAssincrono, and getUserId() must not return
            // null or toString() throws.
            String userAise = SecurityUtils.getUserAise();
            String userId = SecurityUtils.getUserId().toString();
            // This check runs before integration starts. If it throws, the exception ends the
            // async request and integrarDatasAssincrono is never called.
            tarefaAssincronaService.validarTarefaIntegracaoContabilProcessandoComMesmaData(datasSelecionadas);

            integracaoContabilService.integrarDatasAssincrono(datasSelecionadas, userAise, userId);

            // Callable<Void> has no value to return other than null.
            return null;
        };
    }

    @PostMapping("/republish/{id}")
    @Transactional
    public ResponseEntity<Void> republishIntegracaoFinanceira(@PathVariable("id") Long id) {
        integracaoContabilService.republish(id);
        return ResponseEntity.ok().build();
    }

    @GetMapping("/patrimonial/{id}")
    public ResponseEntity<IntegracaoPatrimonialContabilidadeDTO> loadIntegracaoPatrimonial(@PathVariable("id") Long id) {
        // A found entity is converted with toDto and sent with 200. An empty Optional becomes a
        // 404 with no body.
        return integracaoPatrimonialService.findById(id).map(IntegracaoPatrimonial::toDto).map(ResponseEntity::ok)
                .orElseGet(() -> ResponseEntity.notFound().build());
    }

    @PostMapping("/patrimonial/republish/{id}")
    public ResponseEntity<Void> republishIntegracaoPatrimonial(@PathVariable("id") Long id) {
        // Any transaction for this republish comes from IntegracaoPatrimonialService, since none
        // is declared here.
        integracaoPatrimonialService.republish(id);
        return ResponseEntity.ok().build();
    }


}
