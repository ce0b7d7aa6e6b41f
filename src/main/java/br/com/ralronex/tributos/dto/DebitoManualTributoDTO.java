/*
 * Holds one tributo of a manual debit with its order and values, which default to zero; toEntity
 * hands the whole DTO to DebitoTributo.of.
 */
package br.com.ralronex.tributos.dto;

import br.com.ralronex.tributos.domain.DebitoTributo;

import java.math.BigDecimal;

import lombok.Data;

@Data
public class DebitoManualTributoDTO {

    private String tributo;

    private Long ordem;

    private BigDecimal valorTributo = BigDecimal.ZERO;

    private BigDecimal valorBaseCalculo = BigDecimal.ZERO;

    private BigDecimal valorRenuncia = BigDecimal.ZERO;

    public DebitoTributo toEntity() {
        return DebitoTributo.of(this);
    }
}
