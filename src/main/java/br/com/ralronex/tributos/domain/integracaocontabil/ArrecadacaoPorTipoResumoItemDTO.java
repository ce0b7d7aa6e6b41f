/*
 * Pairs one collection kind with the sums computed for it.
 */
package br.com.ralronex.tributos.domain.integracaocontabil;

import lombok.Data;

@Data
public class ArrecadacaoPorTipoResumoItemDTO {

    private ArrecadacaoPorTipo tipo;
    private ArrecadacaoResumoValoresDTO valores;
}
