/*
 * Holds one reversal of a parcelamento: when it happened, which user made it and why.
 * ParcelamentoDTO lists these in its estornos field.
 */
package br.com.ralronex.tributos.dto.parcelamento;

import java.time.LocalDate;

import lombok.Data;

/**
 * A reversal (estorno) of a parcelamento.
 */
@Data
public class EstornoParcelamentoRowDTO {

    private Long id;

    private LocalDate dataEstorno;

    private String usuario;

    private String motivo;
}
