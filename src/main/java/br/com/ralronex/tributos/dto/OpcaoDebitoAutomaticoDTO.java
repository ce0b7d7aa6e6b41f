/*
 * Lombok generates accessors, equality and toString over five nullable fields; there is no logic
 * of its own.
 */
package br.com.ralronex.tributos.dto;

import lombok.Data;

@Data
public class OpcaoDebitoAutomaticoDTO {

    private Long codigoDebitoAutomatico;
    private Long exercicio;
    private Long formaPagamento;
    private String formaPagamentoDesc;
    private Long guiaRecolhimento;
}
