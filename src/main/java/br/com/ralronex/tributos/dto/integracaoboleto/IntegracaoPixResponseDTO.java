/*
 * Carries the PIX copy-and-paste text and the transaction id returned for a boleto.
 */
package br.com.ralronex.tributos.dto.integracaoboleto;

import lombok.Data;

/**
 * The PIX QR code text (copia e cola) of a boleto and its txid.
 */
@Data
public class IntegracaoPixResponseDTO {

    private String textoQrCode;

    private String txid;
}
