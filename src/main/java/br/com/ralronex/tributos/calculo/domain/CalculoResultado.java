package br.com.ralronex.tributos.calculo.domain;

import br.com.ralronex.tributos.domain.calculo.CalculoTributo;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * The value calculated for one tributo of a cadastro, with its base and the exemptions deducted.
 */
@Getter
@Setter
public class CalculoResultado {

    private CalculoTributo calculoTributo;

    private BigDecimal valor = BigDecimal.ZERO;

    private BigDecimal valorBaseCalculo = BigDecimal.ZERO;

    private BigDecimal valorDeducoes = BigDecimal.ZERO;

    private List<CalculoResultadoDeducao> deducoes = new ArrayList<>();
}
