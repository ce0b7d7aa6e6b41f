/*
 * Plain holder; Lombok @Data generates the accessors, equals, hashCode and toString.
 */
package br.com.ralronex.tributos.dto.pagamento;

import java.time.LocalDate;

import lombok.Data;

/**
 * Date and reason of the reinstatement of a reversed payment.
 */
@Data
public class ReabilitacaoEstornoPagamentoDTO {

    private LocalDate data;

    private String motivo;
}
