/*
 * Builds a flat view of a parcelamento whose open parcelas may still be paid. It combines the
 * contract entity, its parameter entity and two parcela counts that the caller computed.
 */
package br.com.ralronex.tributos.dto.parcelamento;

import br.com.ralronex.tributos.domain.parcelamento.ParamParcelamento;
import br.com.ralronex.tributos.domain.parcelamento.Parcelamento;

import java.time.LocalDate;

import lombok.Data;

/**
 * A parcelamento contract whose open parcelas may still be paid, with its parameter and parcela counts.
 */
@Data
public class ParcelamentoPassivelQuitacaoDTO {

    private Long id;

    private Long numeroContrato;

    private Long anoContrato;

    private LocalDate dataParcelamento;

    private Long paramParcelamento;

    private String descricaoParamParcelamento;

    private Integer parcelasEmAberto;

    private Integer parcelasPagas;

    public static ParcelamentoPassivelQuitacaoDTO of(Parcelamento parcelamento, ParamParcelamento paramParcelamento,
                                                     Integer parcelasEmAberto, Integer parcelasPagas) {
        // Both entities are dereferenced directly, so neither may be null. Only the parameter's id
        // and description are kept, not the entity itself.
        ParcelamentoPassivelQuitacaoDTO dto = new ParcelamentoPassivelQuitacaoDTO();
        dto.setId(parcelamento.getId());
        dto.setNumeroContrato(parcelamento.getNumeroContrato());
        dto.setAnoContrato(parcelamento.getAnoContrato());
        dto.setDataParcelamento(parcelamento.getDataParcelamento());
        dto.setParamParcelamento(paramParcelamento.getId());
        dto.setDescricaoParamParcelamento(paramParcelamento.getDescricao());
        // The counts are stored as given. Nothing here checks that they match the contract's
        // actual parcelas, or that either count is non-null.
        dto.setParcelasEmAberto(parcelasEmAberto);
        dto.setParcelasPagas(parcelasPagas);
        return dto;
    }
}
