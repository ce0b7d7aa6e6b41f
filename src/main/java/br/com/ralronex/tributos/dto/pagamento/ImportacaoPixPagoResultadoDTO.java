/*
 * possuiRegistros starts false and dadosLote null, so a result where nothing was found can be
 * returned as built.
 */
package br.com.ralronex.tributos.dto.pagamento;

import br.com.ralronex.tributos.domain.pagamento.PagamentoLoteId;

import lombok.Data;

/**
 * Whether the import found PIX to write off, and the PIX lot they went to (new or reopened).
 */
@Data
public class ImportacaoPixPagoResultadoDTO {

    private Boolean possuiRegistros = Boolean.FALSE;

    private PagamentoLoteId dadosLote;

    /**
     * A primitive, so it defaults to false and is never null, unlike possuiRegistros.
     */
    private boolean loteNovo;
}
