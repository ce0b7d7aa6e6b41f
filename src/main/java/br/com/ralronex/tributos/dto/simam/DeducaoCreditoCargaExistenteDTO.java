/*
 * Holds a credit deduction already loaded, with the key used to match it against rows read for
 * loading.
 */
package br.com.ralronex.tributos.dto.simam;

import java.math.BigDecimal;
import java.time.LocalDate;

import lombok.Data;

@Data
public class DeducaoCreditoCargaExistenteDTO {

    private Long id;
    private BigDecimal valor;
    private String dsmotivo;
    private Long cdControleLeiAto;
    private Long nrCredito;
    private Long nrAnoCredito;
    private Long idTipoDeducaoCredito;
    private LocalDate dtDeducao;
    private Long nrAnoDeducao;

    public String buildChave() {
        return chave(idTipoDeducaoCredito, nrCredito, nrAnoCredito, cdControleLeiAto, dtDeducao, nrAnoDeducao);
    }

    /**
     * Shared with DeducaoCreditoConsultaDTO. The order is type, credit number, credit year, act,
     * ISO date and deduction year, so type 2, credit 10 of year 20 and act 7 give
     * 2-10-20-7-yyyy-mm-dd-N. Null parts print "null".
     */
    static String chave(Long idTipoDeducaoCredito, Long nrCredito, Long nrAnoCredito, Long cdControleLeiAto, LocalDate dtDeducao, Long nrAnoDeducao) {
        return String.format("%d-%d-%d-%d-%s-%d", idTipoDeducaoCredito, nrCredito, nrAnoCredito, cdControleLeiAto, dtDeducao, nrAnoDeducao);
    }
}
