/*
 * REST endpoints under /api/pagamento-negociado for negotiated payments. They list payments with
 * an RSQL filter, return a summary by id, consult and simulate negotiated debts, and finalize a
 * simulation into a PagamentoNegociado. Every handler delegates to the single
 * PagamentoNegociadoService, which Lombok's @AllArgsConstructor injects. Request objects marked
 * @Valid are validated before the service is called.
 */
package br.com.ralronex.tributos.resource;

import br.com.ralronex.core.exception.RestException;
import br.com.ralronex.tributos.domain.PagamentoNegociado;
import br.com.ralronex.tributos.dto.DebitoPagamentoNegociadoComTotalizadorDTO;
import br.com.ralronex.tributos.dto.FiltroConsultaDebitoPagamentoNegociado;
import br.com.ralronex.tributos.dto.FiltroSimulacaoPagamentoNegociadoDTO;
import br.com.ralronex.tributos.dto.PagamentoNegociadoDTO;
import br.com.ralronex.tributos.dto.ParametrosPagamentoNegociadoDTO;
import br.com.ralronex.tributos.service.PagamentoNegociadoService;

import javax.validation.Valid;

import lombok.AllArgsConstructor;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.http.ResponseEntity;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/pagamento-negociado")
@AllArgsConstructor
public class PagamentoNegociadoResource {
  private final PagamentoNegociadoService pagamentoNegociadoService;

  @GetMapping
  public ResponseEntity<Page<PagamentoNegociadoDTO>> findAll(
      @RequestParam(value = "search", required = false) String search, Pageable pageable) {
    // An absent search parameter reaches findByRsql as null.
    final Page<PagamentoNegociado> pagamentos = pagamentoNegociadoService.findByRsql(search, pageable);

    return ResponseEntity.ok(pagamentos.map(PagamentoNegociadoDTO::from));
  }

  @GetMapping("/{id}/resumo")
  public ResponseEntity<PagamentoNegociadoDTO> findResumo(@PathVariable Long id) {
    // findById returns an Optional. When it is empty, the handler throws RestException.notFound
    // with the id in the message, so id 42 gives "Não foi possível encontrar o pagamento negociado
    // de id 42." and a present value is converted with PagamentoNegociado::to.
    return ResponseEntity.ok(pagamentoNegociadoService.findById(id)
        .map(PagamentoNegociado::to)
        .orElseThrow(() -> RestException.notFound(String.format("Não foi possível encontrar o pagamento negociado de id %d.", id))));
  }

  /**
   * The params condition makes this mapping match only when tipoCadastro, cadastroGeral and
   * dataReferencia are all present in the query string. Without all three, the request does not
   * reach this handler.
   */
  @GetMapping(value = "/filtrar-debitos-negociados", params = {"tipoCadastro", "cadastroGeral", "dataReferencia"})
  public ResponseEntity<DebitoPagamentoNegociadoComTotalizadorDTO> filterDebitosNegociados(@Valid FiltroConsultaDebitoPagamentoNegociado filtro) {
    return ResponseEntity.ok(pagamentoNegociadoService.findDebitosPagamentoNegociado(filtro));
  }

  /**
   * Unlike the filter endpoint, the simulation takes its filter as a validated JSON body.
   */
  @PostMapping("/simular-debitos-negociados")
  public ResponseEntity<DebitoPagamentoNegociadoComTotalizadorDTO> simularDebitosNegociados(@RequestBody @Valid FiltroSimulacaoPagamentoNegociadoDTO filtro) {
    return ResponseEntity.ok(pagamentoNegociadoService.generateSimulacaoPagamentoNegociado(filtro));
  }

  @Transactional
  @PostMapping("/finalizar-simulacao")
  public ResponseEntity<PagamentoNegociado> finishSimulacaoPagamentoNegociado(@RequestBody @Valid ParametrosPagamentoNegociadoDTO parametrosPagamentoNegociadoDTO) {
    return ResponseEntity.ok(pagamentoNegociadoService.finalizarGeracaoPagamentoNegociado(parametrosPagamentoNegociadoDTO));
  }
}
