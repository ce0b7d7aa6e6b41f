/*
 * Flattens a Bloqueto entity into a result row, renaming its bloqueto fields to boleto ones
 * (bloqueto to boleto, exercicioBloqueto to exercicioBoleto, tipoBloqueto to tipoBoleto).
 * BoletoResumoDTO builds on this mapping, so a field added here also reaches the summary.
 */
package br.com.ralronex.tributos.dto;

import br.com.ralronex.tributos.domain.Bloqueto;
import br.com.ralronex.tributos.domain.TipoBloqueto;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.Optional;

import lombok.Data;

/**
 * A boleto in search results; the repository fills it by alias.
 */
@Data
public class BoletoDTO {

    private Long id;

    private Long entidade;

    private Long boleto;

    private Long exercicioBoleto;

    private TipoBloqueto tipoBoleto;

    private LocalDate dataEmissao;

    private LocalDate dataVencimento;

    private LocalDate dataLimitePagamento;

    private Boolean pago;

    private Long idPessoa;

    private String nome;

    private String codigoBarras;

    private BigDecimal valorPrincipal;

    private BigDecimal valorJuros;

    private BigDecimal valorMulta;

    private BigDecimal valorCorrecao;

    private BigDecimal valorDesconto;

    /**
     * A field-by-field copy: values are taken as they are, so null amounts stay null and no total
     * or balance is computed here.
     */
    public static BoletoDTO from(Bloqueto bloqueto) {
        BoletoDTO dto = new BoletoDTO();
        dto.setId(bloqueto.getId());
        dto.setEntidade(bloqueto.getEntidade());
        dto.setBoleto(bloqueto.getBloqueto());
        dto.setExercicioBoleto(bloqueto.getExercicioBloqueto());
        dto.setTipoBoleto(bloqueto.getTipoBloqueto());
        dto.setDataEmissao(bloqueto.getDataEmissao());
        dto.setDataVencimento(bloqueto.getDataVencimento());
        dto.setDataLimitePagamento(bloqueto.getDataLimitePagamento());
        dto.setPago(bloqueto.getPago());
        // A boleto with no pessoa leaves idPessoa and nome null instead of failing on the missing
        // person.
        Optional.ofNullable(bloqueto.getPessoa()).ifPresent(pessoa -> {
            dto.setIdPessoa(pessoa.getId());
            dto.setNome(pessoa.getNome());
        });
        dto.setCodigoBarras(bloqueto.getCodigoBarras());
        dto.setValorPrincipal(bloqueto.getValorPrincipal());
        dto.setValorJuros(bloqueto.getValorJuros());
        dto.setValorMulta(bloqueto.getValorMulta());
        dto.setValorCorrecao(bloqueto.getValorCorrecao());
        dto.setValorDesconto(bloqueto.getValorDesconto());
        return dto;
    }
}
