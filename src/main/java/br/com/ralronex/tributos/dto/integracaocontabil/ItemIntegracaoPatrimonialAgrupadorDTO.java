/*
 * Key of one patrimonial integration; @Data gives value-based equals and hashCode over entidade
 * and day, so it can key a map that gathers movements.
 */
package br.com.ralronex.tributos.dto.integracaocontabil;

import java.time.LocalDate;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * What one patrimonial integration gathers: the movements of one entidade on one day.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class ItemIntegracaoPatrimonialAgrupadorDTO {

    private Long entidade;
    private LocalDate dataMovimentacao;
}
