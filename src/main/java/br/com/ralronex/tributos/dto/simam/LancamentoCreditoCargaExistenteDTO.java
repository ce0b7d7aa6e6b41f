/*
 * Lombok @Data pair of a precomputed key with a stored credit's id and number.
 */
package br.com.ralronex.tributos.dto.simam;

import lombok.Data;

@Data
public class LancamentoCreditoCargaExistenteDTO {

    private String chave;
    private Long id;
    private Long nrCredito;
    private Long nrAnoCredito;
}
