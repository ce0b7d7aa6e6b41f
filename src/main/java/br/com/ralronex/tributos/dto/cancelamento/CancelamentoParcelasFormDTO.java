/*
 * Builds the form for cancelling whole parcelas in two ways: from a negotiated payment, giving a
 * form with that one parcela, or from a contencioso, giving the header only. Both date the
 * cancellation, take the exercício from that date's year and copy the reason's deduction type into
 * tipoDeducao. CancelamentoTributosFormDTO.from copies this header, not the parcelas.
 */
package br.com.ralronex.tributos.dto.cancelamento;

import br.com.ralronex.tributos.domain.MotivoDeducao;
import br.com.ralronex.tributos.domain.TipoDeducao;
import br.com.ralronex.tributos.dto.CancelamentoDebitoParcelaDTO;
import br.com.ralronex.tributos.dto.DadosPagamentoNegociadoDTO;
import br.com.ralronex.tributos.dto.DebitoPagamentoNegociadoDTO;
import br.com.ralronex.tributos.dto.contencioso.ContenciosoDebitosResponseDTO;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import lombok.Data;

/**
 * A cancellation of whole parcelas: every tributo of each parcela with a value is cancelled.
 */
@Data
public class CancelamentoParcelasFormDTO {

    private Long entidade;

    private Long exercicio;

    private LocalDate dataCancelamento;

    private MotivoDeducao motivoCancelamento;

    private TipoDeducao tipoDeducao;

    private Long situacaoLegal;

    private List<CancelamentoDebitoParcelaDTO> parcelas = new ArrayList<>();

    /**
     * The parcela partly paid in a negotiation is cancelled on the negotiation date, for the
     * negotiation's reason.
     */
    public static CancelamentoParcelasFormDTO fromPagamentoNegociado(DadosPagamentoNegociadoDTO dadosPagamento,
                                                                     DebitoPagamentoNegociadoDTO debito) {
        CancelamentoParcelasFormDTO form = new CancelamentoParcelasFormDTO();
        // Without a negotiation date the cancellation is dated today.
        LocalDate data = Objects.nonNull(dadosPagamento.getDtNegociacao()) ? dadosPagamento.getDtNegociacao() : LocalDate.now();
        form.setEntidade(debito.getEntidade());
        // The exercício is the cancellation date's year, not the debit's exercício, which goes on
        // the parcela below.
        form.setExercicio((long) data.getYear());
        form.setDataCancelamento(data);
        form.setMotivoCancelamento(dadosPagamento.getMotivo());
        // The reason must be set, since its deduction type is read without a null check.
        form.setTipoDeducao(dadosPagamento.getMotivo().getTipoDeducao());
        // The Integer legal situation is widened to Long; null stays null.
        form.setSituacaoLegal(Objects.isNull(debito.getSituacaoLegal()) ? null : debito.getSituacaoLegal().longValue());

        // Only the parcela's identifying keys are copied, giving one parcela per form.
        CancelamentoDebitoParcelaDTO parcela = new CancelamentoDebitoParcelaDTO();
        parcela.setIdDebito(debito.getIdDebito());
        parcela.setEntidade(debito.getEntidade());
        parcela.setExercicio(debito.getExercicio());
        parcela.setTipoCadastro(debito.getTipoCadastro());
        parcela.setCadastroGeral(debito.getCadastroGeral());
        parcela.setDivida(debito.getDivida());
        parcela.setSubDivida(debito.getSubDivida());
        parcela.setParcela(debito.getParcela());
        form.getParcelas().add(parcela);
        return form;
    }

    /**
     * The automatic cancellation of a contencioso ruled DEFERIDO: today, in the entidade of its
     * first debit, for the reason sent with the parecer. The parcelas are added by the caller.
     */
    public static CancelamentoParcelasFormDTO from(ContenciosoDebitosResponseDTO contencioso) {
        CancelamentoParcelasFormDTO form = new CancelamentoParcelasFormDTO();
        LocalDate data = LocalDate.now();
        // The entidade comes from the first debit, so an empty debit list throws
        // IndexOutOfBoundsException.
        form.setEntidade(contencioso.getDebitos().get(0).getId().getEntidade());
        form.setExercicio((long) data.getYear());
        form.setDataCancelamento(data);
        form.setMotivoCancelamento(contencioso.getMotivoCancelamento());
        // Unlike fromPagamentoNegociado, a missing reason is allowed and leaves tipoDeducao null.
        form.setTipoDeducao(Objects.isNull(contencioso.getMotivoCancelamento()) ? null : contencioso.getMotivoCancelamento().getTipoDeducao());
        return form;
    }
}
