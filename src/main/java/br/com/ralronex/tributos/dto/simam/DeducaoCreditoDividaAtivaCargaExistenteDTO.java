/*
 * Holds a dívida ativa deduction already loaded, with the key used to match it against rows read
 * for loading.
 */
package br.com.ralronex.tributos.dto.simam;

import java.math.BigDecimal;
import java.time.LocalDate;

import lombok.Data;

@Data
public class DeducaoCreditoDividaAtivaCargaExistenteDTO {

    private Long id;
    private BigDecimal valor;
    private String dsmotivo;
    private Long cdControleLeiAto;
    private Long nrDivida;
    private Long nrAnoDivida;
    private Long idTipoDeducaoCredito;
    private LocalDate dtDeducao;
    private Long nrAnoDeducao;

    public String buildChave() {
        return chave(idTipoDeducaoCredito, nrDivida, nrAnoDivida, cdControleLeiAto, dtDeducao, nrAnoDeducao);
    }

    /**
     * Shared with DeducaoCreditoDividaAtivaConsultaDTO. It uses the credit deduction layout with
     * the debt number and year in place of the credit's: type, debt, debt year, act, ISO date,
     * deduction year.
     */
    static String chave(Long idTipoDeducaoCredito, Long nrDivida, Long nrAnoDivida, Long cdControleLeiAto, LocalDate dtDeducao, Long nrAnoDeducao) {
        return String.format("%d-%d-%d-%d-%s-%d", idTipoDeducaoCredito, nrDivida, nrAnoDivida, cdControleLeiAto, dtDeducao, nrAnoDeducao);
    }
}
