/*
 * Request holder with no validation or defaults. Every field stays null until it is set, and
 * Lombok @Data supplies the accessors.
 */
package br.com.ralronex.tributos.dto.parcelamento;

import java.math.BigDecimal;
import java.time.LocalDate;

import lombok.Data;

/**
 * A value to update monetarily from its base date to the update date, as the AISE web service
 * takes it.
 */
@Data
public class AtualizacaoMonetariaDTO {

    private BigDecimal valor;

    private LocalDate dataBase;

    private LocalDate dataAtualizacao;
}
