/*
 * Builds negotiation rows from a Debito entity. fromDebito gives one row for the first parcel,
 * grouping its tributos when there are several; fromDebitoForCalculaAcrescimo gives a flat row per
 * tributo of every parcel for the acréscimo step. Both go through the private of, which copies the
 * parcel key and debit flags, and clone deep-copies the grouping.
 */
package br.com.ralronex.tributos.dto;

import br.com.ralronex.tributos.domain.Debito;
import br.com.ralronex.tributos.domain.DebitoParcela;
import br.com.ralronex.tributos.domain.DebitoParcelaTributo;
import br.com.ralronex.tributos.dto.acrescimo.CalculaAcrescimoBaseDTO;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.Getter;
import lombok.Setter;

import org.springframework.beans.BeanUtils;

/**
 * One parcel (or one tributo of it, inside tributosAgrupados) offered to a negotiated payment. The
 * key, tributo and amounts come from CalculaAcrescimoBaseDTO; this class adds the negotiation.
 */
@Getter
@Setter
public class DebitoPagamentoNegociadoDTO extends CalculaAcrescimoBaseDTO {

    private Long idDebito;

    private Long idDebitoParcelaReceita;

    private Long idParcelamento;

    private Integer situacaoLegal;

    private StatusPagamentoNegociado status;

    /**
     * valorAbatido and valorRestante start at zero, so totals built right after conversion add
     * zero for them.
     */
    private BigDecimal valorAbatido = BigDecimal.ZERO;

    private BigDecimal valorRestante = BigDecimal.ZERO;

    private BigDecimal valorNovoDebito = BigDecimal.ZERO;

    /**
     * Empty except on a grouped parent row, where it holds one row per tributo.
     */
    private List<DebitoPagamentoNegociadoDTO> tributosAgrupados = new ArrayList<>();

    /**
     * The first parcel of the debit; with several tributos each one becomes a grouped row.
     */
    public static DebitoPagamentoNegociadoDTO fromDebito(Debito debito) {
        // Only the first parcel is read; if getPrimeiraParcela returns null the next call throws.
        DebitoParcela parcela = debito.getPrimeiraParcela();
        List<DebitoPagamentoNegociadoDTO> tributos = parcela.getTributos().stream()
                .map(tributo -> of(debito, parcela, tributo))
                .collect(Collectors.toList());
        // A single tributo becomes the row itself. A parcel with no tributos falls through and
        // gives a grouped row with an empty list.
        if (tributos.size() == 1) {
            return tributos.get(0);
        }
        // The parent has no tributo or receita id; its principal is the parcel total, not a sum of
        // the child rows; tributos of 60 and 40 under a parcel total of 100 give 100.
        DebitoPagamentoNegociadoDTO dto = of(debito, parcela, null);
        dto.setValorPrincipal(parcela.getValorTotal());
        dto.setTributosAgrupados(tributos);
        return dto;
    }

    /**
     * One row per tributo of every parcel, ready for the acréscimo calculation.
     */
    public static List<DebitoPagamentoNegociadoDTO> fromDebitoForCalculaAcrescimo(Debito debito) {
        // Every parcel counts: 3 parcels with 2 tributos each give 6 ungrouped rows.
        return debito.getParcelas().stream()
                .flatMap(parcela -> parcela.getTributos().stream().map(tributo -> of(debito, parcela, tributo)))
                .collect(Collectors.toList());
    }

    private static DebitoPagamentoNegociadoDTO of(Debito debito, DebitoParcela parcela, DebitoParcelaTributo tributo) {
        DebitoPagamentoNegociadoDTO dto = new DebitoPagamentoNegociadoDTO();
        dto.setIdDebito(debito.getId());
        dto.setEntidade(parcela.getId().getEntidade());
        dto.setExercicio(parcela.getId().getExercicio());
        dto.setTipoCadastro(parcela.getId().getTipoCadastro());
        dto.setCadastroGeral(parcela.getId().getCadastroGeral());
        dto.setDivida(parcela.getId().getDivida());
        dto.setSubDivida(parcela.getId().getSubDivida());
        dto.setParcela(parcela.getId().getParcela());
        dto.setDataVencimento(parcela.getDataVencimento());
        dto.setParcelado(debito.getParcelado());
        dto.setReparcelado(debito.getReparcelado());
        dto.setIdParcelamento(debito.getIdParcelamento());
        // Stores the enum's integer value, or null when the parcel has none.
        dto.setSituacaoLegal(Optional.ofNullable(parcela.getSituacaoLegal()).map(SituacaoLegal::getValue).orElse(null));
        // A null tributo marks the grouped parent, so tributo, receita id and principal are left
        // for the caller.
        if (tributo != null) {
            dto.setIdDebitoParcelaReceita(tributo.getId());
            dto.setTributo(tributo.getTributo());
            dto.setValorPrincipal(tributo.getValor());
        }
        return dto;
    }

    /**
     * A copy whose grouped tributos are copies too, so changing the copy leaves this one alone.
     */
    @Override
    public DebitoPagamentoNegociadoDTO clone() {
        DebitoPagamentoNegociadoDTO copia = new DebitoPagamentoNegociadoDTO();
        // copyProperties copies references, so the original tributosAgrupados list would be shared
        // until the next step replaces it with cloned rows.
        BeanUtils.copyProperties(this, copia);
        copia.setTributosAgrupados(tributosAgrupados.stream()
                .map(DebitoPagamentoNegociadoDTO::clone)
                .collect(Collectors.toList()));
        return copia;
    }
}
