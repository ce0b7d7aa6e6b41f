/*
 * Maps one debit installment of a negotiated payment into a flat DTO, from either side of the
 * negotiation. fromOrigem reads the DebitoParcela held in the origin record's composite id and
 * takes the value from the origin record itself. from reads the new DebitoParcela and takes that
 * parcel's own total. Both copy the debit id and five parts of the DebitoParcelaId key, and stop a
 * chain at any null link so the matching field stays null.
 */
package br.com.ralronex.tributos.dto;

import br.com.ralronex.tributos.domain.Debito;
import br.com.ralronex.tributos.domain.DebitoParcela;
import br.com.ralronex.tributos.domain.DebitoParcelaId;
import br.com.ralronex.tributos.domain.PagamentoNegociadoDebNovo;
import br.com.ralronex.tributos.domain.PagamentoNegociadoDebOrigem;

import java.math.BigDecimal;
import java.util.Optional;

import lombok.Data;

@Data
public class PagamentoNegociadoDebitoDTO {
    private Long       idDebito;

    private Long       entidade;

    private Long       exercicio;

    private Long       subDivida;

    private Long       parcela;

    private Long       guiaRecolhimento;

    /**
     * Defaults to zero, so a missing total leaves 0, not null, in either factory.
     */
    private BigDecimal   valor = BigDecimal.ZERO;

    public static PagamentoNegociadoDebitoDTO fromOrigem(PagamentoNegociadoDebOrigem pagamentoNegociadoDebOrigem) {
        PagamentoNegociadoDebitoDTO dto = new PagamentoNegociadoDebitoDTO();

        // Each chain starts again from the parcel in the origin record's id; a null parcel, null
        // key or null part ends the chain and leaves only that field unset.
        Optional.ofNullable(pagamentoNegociadoDebOrigem.getId().getDebitoParcela()).map(DebitoParcela::getDebito).map(Debito::getId) .ifPresent(dto::setIdDebito);
        Optional.ofNullable(pagamentoNegociadoDebOrigem.getId().getDebitoParcela()).map(DebitoParcela::getId).map(DebitoParcelaId::getEntidade) .ifPresent(dto::setEntidade);
        Optional.ofNullable(pagamentoNegociadoDebOrigem.getId().getDebitoParcela()).map(DebitoParcela::getId).map(DebitoParcelaId::getExercicio) .ifPresent(dto::setExercicio);
        Optional.ofNullable(pagamentoNegociadoDebOrigem.getId().getDebitoParcela()).map(DebitoParcela::getId).map(DebitoParcelaId::getSubDivida).ifPresent(dto::setSubDivida);
        Optional.ofNullable(pagamentoNegociadoDebOrigem.getId().getDebitoParcela()).map(DebitoParcela::getId).map(DebitoParcelaId::getParcela) .ifPresent(dto::setParcela);
        // The key's divida part is the one stored as guiaRecolhimento.
        Optional.ofNullable(pagamentoNegociadoDebOrigem.getId().getDebitoParcela()).map(DebitoParcela::getId).map(DebitoParcelaId::getDivida) .ifPresent(dto::setGuiaRecolhimento);

        // The value comes from the origin record's own valorTotal, not from the parcel's total as
        // in from.
        Optional.ofNullable(pagamentoNegociadoDebOrigem.getValorTotal()).ifPresent(dto::setValor);

        return dto;
    }

    public static PagamentoNegociadoDebitoDTO from(PagamentoNegociadoDebNovo debNovo) {
        PagamentoNegociadoDebitoDTO dto = new PagamentoNegociadoDebitoDTO();

        // These are the same chains as in fromOrigem, but they start from getDebitoNovo().
        Optional.ofNullable(debNovo.getDebitoNovo()).map(DebitoParcela::getDebito).map(Debito::getId) .ifPresent(dto::setIdDebito);
        Optional.ofNullable(debNovo.getDebitoNovo()).map(DebitoParcela::getId).map(DebitoParcelaId::getEntidade) .ifPresent(dto::setEntidade);
        Optional.ofNullable(debNovo.getDebitoNovo()).map(DebitoParcela::getId).map(DebitoParcelaId::getExercicio) .ifPresent(dto::setExercicio);
        Optional.ofNullable(debNovo.getDebitoNovo()).map(DebitoParcela::getId).map(DebitoParcelaId::getSubDivida).ifPresent(dto::setSubDivida);
        Optional.ofNullable(debNovo.getDebitoNovo()).map(DebitoParcela::getId).map(DebitoParcelaId::getParcela) .ifPresent(dto::setParcela);
        Optional.ofNullable(debNovo.getDebitoNovo()).map(DebitoParcela::getId).map(DebitoParcelaId::getDivida) .ifPresent(dto::setGuiaRecolhimento);

        // Here the value is the new parcel's own valorTotal, and it stays zero when the parcel or
        // its total is null.
        Optional.ofNullable(debNovo.getDebitoNovo()).map(DebitoParcela::getValorTotal).ifPresent(dto::setValor);

        return dto;
    }
}
