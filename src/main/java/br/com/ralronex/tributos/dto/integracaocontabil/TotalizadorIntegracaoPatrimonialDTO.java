/*
 * Pairs the count of matching patrimonial integrations with the sum of their items' values; the
 * all-args constructor takes the count first, then the total.
 */
package br.com.ralronex.tributos.dto.integracaocontabil;

import java.math.BigDecimal;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Totals of the patrimonial integrations a search matches: how many, and the sum of their items.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class TotalizadorIntegracaoPatrimonialDTO {

    private Long quantidade;
    private BigDecimal valorTotal;
}
