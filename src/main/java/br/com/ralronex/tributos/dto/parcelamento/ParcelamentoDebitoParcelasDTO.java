/*
 * Holds one parcela of a parcelamento's new debits: its due date, value, situation text and paid
 * flag. getAberto derives from the paid flag whether the parcela is still open.
 */
package br.com.ralronex.tributos.dto.parcelamento;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.math.BigDecimal;
import java.time.LocalDate;

import lombok.Data;

/**
 * A parcela of the debits a parcelamento created.
 */
@Data
public class ParcelamentoDebitoParcelasDTO {

    private Long idDebito;

    private Long parcela;

    private LocalDate dataVencimento;

    private BigDecimal valor;

    private String situacao;

    private Boolean pago;

    /**
     * A parcela not paid is open.
     */
    @JsonIgnore
    public Boolean getAberto() {
        // A null pago counts as open, because only Boolean.TRUE means paid. @JsonIgnore keeps this
        // derived value out of the JSON.
        return !Boolean.TRUE.equals(pago);
    }
}
