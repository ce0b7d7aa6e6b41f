package br.com.ralronex.tributos.calculo.domain;

import br.com.ralronex.tributos.domain.CadastroGeral;
import br.com.ralronex.tributos.domain.Divida;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * The result of a calculation for one cadastro: the dívida it launches and the value of each
 * tributo calculated.
 */
@Getter
@Setter
public class CalculoCadastro {

    private Calculo calculo;

    private Divida divida;

    private CadastroGeral cadastro;

    private List<CalculoResultado> resultados = new ArrayList<>();
}
