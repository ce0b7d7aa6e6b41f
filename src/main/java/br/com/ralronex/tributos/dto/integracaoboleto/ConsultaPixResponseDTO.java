/*
 * Result of a PIX payment query: the payment flag as a short text code and the bank's message,
 * settable through either constructor.
 */
package br.com.ralronex.tributos.dto.integracaoboleto;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Whether a PIX was paid (SimNao sigla) and the bank's message.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class ConsultaPixResponseDTO {

    private String pago;

    private String mensagem;
}
