/*
 * Response holder only: no arithmetic is done here, so how these values relate to each other is
 * whatever the service returned.
 */
package br.com.ralronex.tributos.dto.parcelamento;

import java.math.BigDecimal;

import lombok.Data;

/**
 * The monetary update the AISE web service computed: the factor applied over the months between
 * the dates and the resulting values.
 */
@Data
public class AtualizacaoMonetariaResponseDTO {

    private BigDecimal valorOriginal;

    private BigDecimal fatorCorrecao;

    private BigDecimal valorCorrecao;

    private BigDecimal valorAtualizado;

    private Long meses;
}
