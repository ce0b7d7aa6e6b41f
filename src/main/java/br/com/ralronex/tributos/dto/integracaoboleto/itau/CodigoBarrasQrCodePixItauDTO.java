/*
 * Snapshot of the boleto fields needed to refresh its barcode and PIX charge: ids, nosso número,
 * barcode, linha digitável and txid, plus the bank id reached through the boleto's model and
 * convênio. from builds it, and GerarQrCodePixItauRequestDTO.alteracaoQrCodePixItau reads it to
 * make the change body.
 */
package br.com.ralronex.tributos.dto.integracaoboleto.itau;

import br.com.ralronex.tributos.domain.Bloqueto;

import java.util.Objects;
import java.util.Optional;

import lombok.Data;

/**
 * A boleto whose barcode and PIX QR code are to be refreshed at its bank.
 */
@Data
public class CodigoBarrasQrCodePixItauDTO {

    /**
     * Id of the boleto.
     */
    private Long id;

    private Long entidade;

    private Long idBanco;

    private String nossoNumero;

    private String codigoBarras;

    private String linhaDigitavel;

    private String txid;

    /**
     * Null for a null boleto.
     */
    public static CodigoBarrasQrCodePixItauDTO from(Bloqueto bloqueto) {
        if (Objects.isNull(bloqueto)) {
            return null;
        }
        CodigoBarrasQrCodePixItauDTO dto = new CodigoBarrasQrCodePixItauDTO();
        dto.setId(bloqueto.getId());
        dto.setEntidade(bloqueto.getEntidade());
        // Walks model, convênio and bank through Optional, so a missing link at any step leaves
        // idBanco null instead of throwing.
        dto.setIdBanco(Optional.ofNullable(bloqueto.getModeloBloqueto())
                .map(modelo -> modelo.getConvenio())
                .map(convenio -> convenio.getBanco())
                .map(banco -> banco.getId())
                .orElse(null));
        dto.setNossoNumero(bloqueto.getNossoNumero());
        dto.setCodigoBarras(bloqueto.getCodigoBarras());
        dto.setLinhaDigitavel(bloqueto.getLinhaDigitavel());
        dto.setTxid(bloqueto.getTxidPix());
        return dto;
    }
}
