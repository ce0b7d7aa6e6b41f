/*
 * Carries a pair of movement type and total value. The no-argument constructor serves setter-based
 * population, and the all-arguments constructor takes tipoMovimento first, then valor.
 */
package br.com.ralronex.tributos.domain.integracaocontabil;

import br.com.ralronex.tributos.dto.integracaocontabil.TipoMovimentoPatrimonial;

import java.math.BigDecimal;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Total of one patrimonial integration for one kind of movement.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class IntegracaoPatrimonialPorTipoMovimentoDTO {

    private TipoMovimentoPatrimonial tipoMovimento;
    private BigDecimal valor;
}
