/*
 * Aggregates one parcelamento for display: its type, contract number and dates, and parameter
 * description. It also lists the origin debits, the new debits, the new debits' parcelas and any
 * reversals.
 */
package br.com.ralronex.tributos.dto.parcelamento;

import br.com.ralronex.tributos.domain.parcelamento.TipoParcelamento;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import lombok.Data;

/**
 * Summary of an installment agreement (see ParcelamentoService.getResumo).
 */
@Data
public class ParcelamentoDTO {

    private Long id;

    private TipoParcelamento tipo;

    private Long numeroContrato;

    private Long anoContrato;

    private LocalDate dataParcelamento;

    private LocalDate dataQuitacao;

    private String descricaoParametroParcelamento;

    /**
     * All four lists start empty, so a section with no rows serializes as [] rather than null.
     */
    private List<ParcelamentoDebitoDTO> debitosOrigem = new ArrayList<>();

    private List<ParcelamentoDebitoDTO> debitosNovos = new ArrayList<>();

    private List<ParcelamentoDebitoParcelasDTO> parcelas = new ArrayList<>();

    private List<EstornoParcelamentoRowDTO> estornos = new ArrayList<>();
}
