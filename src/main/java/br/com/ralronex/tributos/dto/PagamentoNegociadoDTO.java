/*
 * Flat transfer object for a negotiated payment, filled from a PagamentoNegociado entity by the
 * static factory from. Each source value is copied only when it is non-null, so any absent value
 * leaves the DTO's default in place. The two debit lists are not set by from; their element type
 * is built by the factories of PagamentoNegociadoDebitoDTO.
 */
package br.com.ralronex.tributos.dto;

import br.com.ralronex.tributos.domain.PagamentoNegociado;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.List;
import java.util.Optional;

import lombok.Data;

@Data
public class PagamentoNegociadoDTO {

    private Long                      id;
    private LocalDate                 dataNegociacao;
    private String                    tipoCadastro;
    private String                    cadastroGeral;
    /**
     * Starts at zero, so a null getValorNegociado in from leaves 0 here rather than null.
     */
    private BigDecimal                valorNegociacao = BigDecimal.ZERO;
    private String                    situacao;
    private String                    observacao;
    private List<PagamentoNegociadoDebitoDTO> debitosOrigem;
    private List<PagamentoNegociadoDebitoDTO> debitosNovos;

    public static PagamentoNegociadoDTO from(PagamentoNegociado pagamento) {
        PagamentoNegociadoDTO pagamentoDTO = new PagamentoNegociadoDTO();

        Optional.ofNullable(pagamento.getId()).ifPresent(pagamentoDTO::setId);
        Optional.ofNullable(pagamento.getDataNegociacao()).ifPresent(pagamentoDTO::setDataNegociacao);
        Optional.ofNullable(pagamento.getTipoCadastrofiltro()).ifPresent(pagamentoDTO::setTipoCadastro);
        Optional.ofNullable(pagamento.getCadastroGeralfiltro()).ifPresent(pagamentoDTO::setCadastroGeral);
        Optional.ofNullable(pagamento.getValorNegociado()).ifPresent(pagamentoDTO::setValorNegociacao);
        // The cancelado value becomes the situacao text through
        // PagamentoNegociadoSituacaoEnum.getDescricao; when cancelado is null, situacao stays
        // null.
        Optional.ofNullable(pagamento.getCancelado()).map(PagamentoNegociadoSituacaoEnum::getDescricao).ifPresent(
                pagamentoDTO::setSituacao
        );
        Optional.ofNullable(pagamento.getObservacao()).ifPresent(pagamentoDTO::setObservacao);

        return pagamentoDTO;
    }

}
