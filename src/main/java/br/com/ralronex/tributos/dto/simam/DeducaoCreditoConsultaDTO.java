/*
 * Holds one credit deduction row read from the tributário side. The deduction year is not a field,
 * so the caller supplies it when the key is built.
 */
package br.com.ralronex.tributos.dto.simam;

import java.math.BigDecimal;
import java.time.LocalDate;

import lombok.Data;

@Data
public class DeducaoCreditoConsultaDTO {

    private LocalDate dtDeducao;
    private BigDecimal valor;
    private Long idTipoDeducaoCredito;
    private String dsMotivo;
    private Long nrCredito;
    private Long nrAnoCredito;
    private Long cdControleLeiAto;
    private Long idCancelamento;
    private Long entidade;
    private Long exercicio;
    private Long idDebitoParcelaReceita;
    private Long idPagamentoBloqueto;

    /**
     * Rows with the same key, within one deduction year, share one deduction header.
     */
    public String buildChave(Long nrAnoDeducao) {
        // The same row keyed with two different deduction years gives two different keys, and so
        // falls under two headers.
        return DeducaoCreditoCargaExistenteDTO.chave(idTipoDeducaoCredito, nrCredito, nrAnoCredito, cdControleLeiAto, dtDeducao, nrAnoDeducao);
    }
}
