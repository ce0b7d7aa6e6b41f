/*
 * Validated input for the PIX import; both fields are required, and bean validation fails with the
 * messages below when either is absent.
 */
package br.com.ralronex.tributos.dto.pagamento;

import java.time.LocalDate;

import javax.validation.constraints.NotNull;

import lombok.Data;

/**
 * Import the PIX a convênio received on a day.
 */
@Data
public class ImportacaoPixPagoDTO {

    @NotNull(message = "O convênio é obrigatório.")
    private Long convenio;

    @NotNull(message = "A data de referência é obrigatória.")
    private LocalDate dataReferencia;
}
