/*
 * Carries a convênio's id, entidade, description and number; the all-fields constructor follows
 * declaration order.
 */
package br.com.ralronex.tributos.dto;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class ConvenioDTO {

    private Long id;

    private Long entidade;

    private String descricao;

    private String numeroConvenio;
}
