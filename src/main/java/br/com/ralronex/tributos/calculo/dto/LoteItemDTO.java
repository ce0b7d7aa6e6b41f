/*
 * Request entry that names, by id, one CalculoCadastro of the calculation to place in a print lot.
 */
package br.com.ralronex.tributos.calculo.dto;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A cadastro of the calculation to be put in a print lot.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class LoteItemDTO {

    private Long idCalculoCadastro;
}
