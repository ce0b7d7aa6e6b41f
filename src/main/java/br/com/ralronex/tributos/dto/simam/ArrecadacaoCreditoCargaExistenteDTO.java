/*
 * Holds a collection record already loaded, and builds the key used to match it against rows read
 * for loading.
 */
package br.com.ralronex.tributos.dto.simam;

import java.math.BigDecimal;

import lombok.Data;

@Data
public class ArrecadacaoCreditoCargaExistenteDTO {

    private Long idTceArrTipoCredito;
    private BigDecimal valor;
    private Long idTipoOrigemReceita;
    private Long idTipoArrecadacao;
    private Long nrCredito;
    private Long nrAnoCredito;
    private Long nrDivida;
    private Long nrAnoDivida;
    private Long nrMes;
    private Long nrAno;

    public String buildChave() {
        return chave(idTipoOrigemReceita, idTipoArrecadacao, nrCredito, nrAnoCredito, nrDivida, nrAnoDivida, nrMes, nrAno);
    }

    /**
     * Shared with ArrecadacaoCreditoConsultaDTO so both sides produce identical keys. The eight
     * values are joined by "-" in this order; for example 1, 2, 10, 20, 0, 0, 5, 30 gives
     * 1-2-10-20-0-0-5-30, and a null value prints as "null".
     */
    static String chave(Long idTipoOrigemReceita, Long idTipoArrecadacao, Long nrCredito, Long nrAnoCredito, Long nrDivida, Long nrAnoDivida,
                        Long nrMes, Long nrAno) {
        return String.format("%d-%d-%d-%d-%d-%d-%d-%d", idTipoOrigemReceita, idTipoArrecadacao, nrCredito, nrAnoCredito, nrDivida, nrAnoDivida,
                nrMes, nrAno);
    }
}
