/*
 * Carries one patrimonial integration for the accounting side: its id, entidade, exercício,
 * movement day and situation, with its list of items.
 */
package br.com.ralronex.tributos.dto.integracaocontabil;

import java.time.LocalDate;
import java.util.List;

import lombok.Data;

@Data
public class IntegracaoPatrimonialContabilidadeDTO {

    private Long id;
    private Long entidade;
    private Long exercicio;
    private LocalDate dataMovimento;
    private SituacaoIntegracaoContabil situacaoIntegracaoPatrimonial;
    private List<ItemIntegracaoPatrimonialContabilidadeDTO> itens;
}
