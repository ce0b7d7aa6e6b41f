/*
 * The summary response: a list of items, each pairing a collection kind with its sums.
 */
package br.com.ralronex.tributos.domain.integracaocontabil;

import java.util.List;

import lombok.Data;

@Data
public class ArrecadacaoPorTipoResumoDTO {

    private List<ArrecadacaoPorTipoResumoItemDTO> itens;
}
