/*
 * Identifies a parcela by its debit id and parcela number.
 */
package br.com.ralronex.tributos.dto;

import br.com.ralronex.tributos.domain.DebitoParcela;

import lombok.Data;

/**
 * A parcela of a debit, by the debit id and the parcela number.
 */
@Data
public class DebitoParcelaDTO {

    private Long idDebito;

    private Long parcela;

    /**
     * The debit id comes from the caller and the number from the parcela's key; nothing checks
     * that they belong together.
     */
    public static DebitoParcelaDTO convertBoleto(DebitoParcela debitoParcela, Long idDebito) {
        DebitoParcelaDTO dto = new DebitoParcelaDTO();
        dto.setIdDebito(idDebito);
        dto.setParcela(debitoParcela.getId().getParcela());
        return dto;
    }
}
