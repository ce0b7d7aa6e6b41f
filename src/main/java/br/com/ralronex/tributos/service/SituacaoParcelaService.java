/*
 * Chooses the SituacaoParcela row a parcela should carry, either when it is created or after an
 * event, by turning a TipoSituacaoParcela into a stored row. Every method ends in
 * getSituacaoPorTipo, so each type used here must have at least one row registered, or the call
 * fails with EloValidationException.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.SituacaoParcela;
import br.com.ralronex.tributos.domain.TipoEventoSituacaoParcelaEnum;
import br.com.ralronex.tributos.domain.TipoSituacaoParcela;
import br.com.ralronex.tributos.repository.SituacaoParcelaRepository;

import java.math.BigDecimal;
import java.util.Objects;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;

/**
 * The situações a parcela goes through. Each TipoSituacaoParcela is represented by the situação
 * of that type with the lowest code: a new parcela with value is ABERTO, one with no value is
 * PAGO; a payment makes it PAGO; reversing a payment (ESTORNO_PAGAMENTO) or a cancellation
 * (INSCRICAO) reopens it; a cancellation (CANCELAMENTO, the write-off event of every deduction
 * type) makes it CANCELADO; an administrative appeal (RECURSO_ADMINISTRATIVO) suspends it; the
 * dívida ativa inscription's write-off changes the legal situation only, so the situação is kept.
 */
@Service
@RequiredArgsConstructor
public class SituacaoParcelaService extends CrudService<SituacaoParcela, Long> {

    private final SituacaoParcelaRepository situacaoParcelaRepository;

    public SituacaoParcela findSituacaoParcelaById(Long id) {
        // A missing id fails with a validation error instead of returning an empty Optional, so
        // callers get either a row or an exception.
        return findById(id).orElseThrow(() -> new EloValidationException(String.format("Situação de parcela %d não encontrada.", id)));
    }

    /**
     * A valid situação given is kept; otherwise the parcela starts ABERTO, or PAGO when it has no
     * value to pay.
     */
    public SituacaoParcela getSituacaoParcelaNovoDebito(SituacaoParcela situacaoAtual, BigDecimal valor) {
        // Both the argument and its id must be set; a situação with no id skips the lookup and
        // falls through to the default by value.
        if (Objects.nonNull(situacaoAtual) && Objects.nonNull(situacaoAtual.getId())) {
            // Reloaded by id, so isValid is read from the row the repository returns rather than
            // from the object passed in.
            SituacaoParcela situacao = findSituacaoParcelaById(situacaoAtual.getId());
            if (situacao.isValid()) {
                return situacao;
            }
        }
        // compareTo, unlike equals, treats 0.00 and 0 alike. For example, a valor of 0.00 gives
        // PAGO while 0.01 gives ABERTO, and null also counts as no value.
        boolean semValor = Objects.isNull(valor) || valor.compareTo(BigDecimal.ZERO) == 0;
        return getSituacaoPorTipo(semValor ? TipoSituacaoParcela.PAGO : TipoSituacaoParcela.ABERTO);
    }

    public SituacaoParcela getNovaSituacaoParcela(TipoEventoSituacaoParcelaEnum evento, SituacaoParcela situacaoAtual) {
        // Any event not listed returns situacaoAtual unchanged, which is null if the caller passed
        // null; a null evento makes the switch throw NullPointerException.
        switch (evento) {
            case ESTORNO_PAGAMENTO:
            case INSCRICAO:
                return getSituacaoPorTipo(TipoSituacaoParcela.ABERTO);
            case CANCELAMENTO:
                return getSituacaoPorTipo(TipoSituacaoParcela.CANCELADO);
            case RECURSO_ADMINISTRATIVO:
                return getSituacaoPorTipo(TipoSituacaoParcela.RECURSO_ADMINISTRATIVO);
            default:
                return situacaoAtual;
        }
    }

    public SituacaoParcela getSituacaoPaga() {
        return getSituacaoPorTipo(TipoSituacaoParcela.PAGO);
    }

    private SituacaoParcela getSituacaoPorTipo(TipoSituacaoParcela tipo) {
        // The row with the lowest id of the type is taken, so adding another row of the same type
        // changes nothing unless it gets a lower id.
        return situacaoParcelaRepository.findFirstByTipoSituacaoParcelaOrderByIdAsc(tipo)
                .orElseThrow(() -> new EloValidationException(String.format("Não há situação de parcela do tipo %s cadastrada.", tipo)));
    }
}
