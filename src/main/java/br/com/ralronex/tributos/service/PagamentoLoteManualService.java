/*
 * Records a manual payment lot: it checks the request, builds and saves an open MANUAL lot for the
 * convênio, turns each listed boleto into a payment through PagamentoService, and then closes the
 * lot through PagamentoLoteService.fecharLote. salvarPagamentoLote drives the flow and calls
 * geraPagamentos, which can also be called on its own with an existing lot. The lot is saved
 * before the boletos are resolved, and payments are generated against the instance that save
 * returns.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.domain.Bloqueto;
import br.com.ralronex.tributos.domain.Convenio;
import br.com.ralronex.tributos.domain.Pagamento;
import br.com.ralronex.tributos.domain.pagamento.PagamentoLote;
import br.com.ralronex.tributos.domain.pagamento.PagamentoLoteId;
import br.com.ralronex.tributos.domain.pagamento.SituacaoPagamentoLote;
import br.com.ralronex.tributos.domain.pagamento.TipoPagamentoLote;
import br.com.ralronex.tributos.dto.pagamento.PagamentoLoteDTO;
import br.com.ralronex.tributos.dto.pagamento.PagamentoLoteManualDTO;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Payments entered by hand: a manual lot of the convênio pays whole boletos (their full value,
 * on the lot's movement date) and is closed at once.
 */
@Service
@RequiredArgsConstructor
public class PagamentoLoteManualService {

    private final PagamentoLoteService pagamentoLoteService;

    private final PagamentoService pagamentoService;

    private final BloquetoService bloquetoService;

    private final ConvenioService convenioService;

    private final ValidaDataMovimentacaoService validaDataMovimentacaoService;

    private final ContextService contextService;

    @Transactional
    public PagamentoLoteDTO salvarPagamentoLote(PagamentoLoteManualDTO dto) {
        // This check runs first, so an empty request never reaches the convênio lookup or the date
        // validation.
        if (dto.getBoletos().isEmpty()) {
            throw new EloValidationException("Informe os boletos do lote manual.");
        }
        Convenio convenio = convenioService.findById(dto.getConvenio())
                .orElseThrow(() -> new EloValidationException(String.format("Convênio %d não encontrado.", dto.getConvenio())));
        Long entidade = contextService.getEntidadePrincipal();
        // The movement date must pass the entidade's month and day check before the lot is built,
        // so a refused date leaves nothing saved.
        validaDataMovimentacaoService.validaMesEDia(entidade, dto.getDataMovimento());

        PagamentoLote pagamentoLote = new PagamentoLote();
        // The lot number is left null here, and from this point the code works with the instance
        // that save returns, not with this one.
        pagamentoLote.setId(PagamentoLoteId.of(entidade, dto.getExercicio(), null));
        pagamentoLote.setDataLote(contextService.getDataAtual());
        pagamentoLote.setDataMovimento(dto.getDataMovimento());
        // When no credit date is given, the credit falls on the movement date.
        pagamentoLote.setDataCredito(Objects.nonNull(dto.getDataCredito()) ? dto.getDataCredito() : dto.getDataMovimento());
        pagamentoLote.setSituacao(SituacaoPagamentoLote.ABERTO);
        pagamentoLote.setTipo(TipoPagamentoLote.MANUAL);
        pagamentoLote.setConvenio(convenio);
        pagamentoLote.setContaBancaria(convenio.getContaBancaria());
        pagamentoLote.setBanco(convenio.getBanco());
        pagamentoLote.setArquivoRetorno(Boolean.FALSE);
        pagamentoLote.setLoteManual(Boolean.TRUE);
        // The ids are counted as sent, so an id listed twice counts twice.
        pagamentoLote.setNumeroBaixas((long) dto.getBoletos().size());
        PagamentoLote loteSalvo = pagamentoLoteService.save(pagamentoLote, null);

        // Every id is resolved before any payment is generated, so a single unknown id stops the
        // request before any payment is made in this call.
        List<Bloqueto> boletos = dto.getBoletos().stream()
                .map(id -> bloquetoService.findById(id)
                        .orElseThrow(() -> new EloValidationException(String.format("Boleto %d não encontrado.", id))))
                .collect(Collectors.toList());
        geraPagamentos(loteSalvo, boletos, dto.getCalcularAcrescimos());

        // Closing runs last, after all payments exist, and the returned DTO is built from the
        // closed lot.
        return PagamentoLoteDTO.of(pagamentoLoteService.fecharLote(loteSalvo));
    }

    /**
     * One payment per boleto; a paid boleto is refused. The debits the payments settle are
     * constituted on the lot's movement date.
     */
    @Transactional
    public List<Pagamento> geraPagamentos(PagamentoLote pagamentoLote, List<Bloqueto> boletos, Boolean calcularAcrescimos) {
        // Boletos are handled in list order, and a paid boleto stops the stream with an exception,
        // so the boletos after it are not processed.
        return boletos.stream().map(boleto -> {
            if (Boolean.TRUE.equals(boleto.getPago())) {
                throw new EloValidationException(String.format("Boleto %d/%d já está pago.", boleto.getBloqueto(), boleto.getExercicioBloqueto()));
            }
            Pagamento pagamento = pagamentoService.geraPagamentoBaixaManual(pagamentoLote, boleto, calcularAcrescimos);
            // Debits are constituted right after each payment is generated, before the next boleto
            // is handled.
            pagamentoService.constituirDebitosDoPagamento(pagamento);
            return pagamento;
        }).collect(Collectors.toList());
    }
}
