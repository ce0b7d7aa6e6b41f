/*
 * Flattens a CertidaoDividaAtivaHistorico entity for listing. from copies every scalar field as it
 * is and replaces the linked Pessoa with its id and name, so the DTO does not hold that entity.
 * The before and after amounts for principal, multa, juros and correção are copied without
 * calculation, so any difference must be worked out by whoever reads them.
 */
package br.com.ralronex.tributos.dto;

import br.com.ralronex.tributos.domain.CertidaoDividaAtivaHistorico;
import br.com.ralronex.tributos.enums.CertidaoDividaAtivaHistoricoOperacaoEnum;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.util.Objects;
import java.util.UUID;

import lombok.Data;

/**
 * A history record of a dívida ativa certificate as listed: the operation, who did it and when,
 * the person or debt concerned and the values before and after.
 */
@Data
public class CertidaoDividaAtivaHistoricoDTO {

    private Long id;

    private CertidaoDividaAtivaHistoricoOperacaoEnum operacao;

    private LocalDateTime data;

    private UUID idUsuario;

    private String nomeUsuario;

    private String observacaoCancelamento;

    private Long pessoa;

    private String nomePessoa;

    private Long idDebito;

    private String tributo;

    private Long parcela;

    private BigDecimal valorAnterior;

    private BigDecimal valorMultaAnterior;

    private BigDecimal valorJurosAnterior;

    private BigDecimal valorCorrecaoAnterior;

    private BigDecimal valorAtualizado;

    private BigDecimal valorMultaAtualizado;

    private BigDecimal valorJurosAtualizado;

    private BigDecimal valorCorrecaoAtualizado;

    /**
     * Values that are null on the record stay null here; nothing is defaulted to zero, and
     * idDebito, tributo and parcela are plain copies with no lookup of the debt.
     */
    public static CertidaoDividaAtivaHistoricoDTO from(CertidaoDividaAtivaHistorico historico) {
        CertidaoDividaAtivaHistoricoDTO dto = new CertidaoDividaAtivaHistoricoDTO();
        dto.setId(historico.getId());
        dto.setOperacao(historico.getOperacao());
        dto.setData(historico.getData());
        dto.setIdUsuario(historico.getIdUsuario());
        dto.setNomeUsuario(historico.getNomeUsuario());
        dto.setObservacaoCancelamento(historico.getObservacaoCancelamento());
        // A record with no Pessoa leaves pessoa and nomePessoa null instead of throwing.
        if (Objects.nonNull(historico.getPessoa())) {
            dto.setPessoa(historico.getPessoa().getId());
            dto.setNomePessoa(historico.getPessoa().getNome());
        }
        dto.setIdDebito(historico.getIdDebito());
        dto.setTributo(historico.getTributo());
        dto.setParcela(historico.getParcela());
        dto.setValorAnterior(historico.getValorAnterior());
        dto.setValorMultaAnterior(historico.getValorMultaAnterior());
        dto.setValorJurosAnterior(historico.getValorJurosAnterior());
        dto.setValorCorrecaoAnterior(historico.getValorCorrecaoAnterior());
        dto.setValorAtualizado(historico.getValorAtualizado());
        dto.setValorMultaAtualizado(historico.getValorMultaAtualizado());
        dto.setValorJurosAtualizado(historico.getValorJurosAtualizado());
        dto.setValorCorrecaoAtualizado(historico.getValorCorrecaoAtualizado());
        return dto;
    }
}
