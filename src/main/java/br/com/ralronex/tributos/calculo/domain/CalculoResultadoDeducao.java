package br.com.ralronex.tributos.calculo.domain;

import java.math.BigDecimal;

import lombok.Getter;
import lombok.Setter;

/**
 * An exemption (isenção) deducted from a calculated tributo, and the amount deducted.
 */
@Getter
@Setter
public class CalculoResultadoDeducao {

    private Long isencao;

    private BigDecimal valor = BigDecimal.ZERO;
}
