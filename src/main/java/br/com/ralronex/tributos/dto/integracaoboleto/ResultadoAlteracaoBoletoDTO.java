/*
 * Holds the code, parameter and message of the bank's reply to a boleto change.
 */
package br.com.ralronex.tributos.dto.integracaoboleto;

import lombok.Data;

/**
 * The bank's answer to a boleto change.
 */
@Data
public class ResultadoAlteracaoBoletoDTO {

    private String codigo;

    private String parametro;

    private String mensagem;
}
