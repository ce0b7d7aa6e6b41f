/*
 * Compares one file's own value with what was integrated into it, and exposes the gap as a derived
 * diferenca.
 */
package br.com.ralronex.tributos.dto.simam;

import java.math.BigDecimal;

import lombok.Data;

/**
 * One SIM-AM file of the conference: the value of its records in the period (valorArquivo) against
 * the sum of the tributário items integrated into them (valorIntegrado).
 */
@Data
public class ConferenciaArquivoDTO {

    private Long codigo;
    private String nome;
    private BigDecimal valorArquivo;
    private BigDecimal valorIntegrado;
    /**
     * CREDITO for the files of the exercise's credits, DIVIDA_ATIVA for those of the dívida ativa.
     */
    private String tipo;

    /**
     * Computed on each call and never stored; as a getter it is also serialized. It is positive
     * when the file holds more than was integrated (100 minus 90 is 10), and both values must be
     * non-null.
     */
    public BigDecimal getDiferenca() {
        return valorArquivo.subtract(valorIntegrado);
    }
}
