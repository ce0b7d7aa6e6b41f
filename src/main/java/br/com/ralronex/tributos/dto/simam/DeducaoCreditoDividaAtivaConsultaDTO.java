/*
 * Holds one dívida ativa deduction row read from the tributário side, with its source ids. The
 * deduction year comes from the caller when the key is built.
 */
package br.com.ralronex.tributos.dto.simam;

import java.math.BigDecimal;
import java.time.LocalDate;

import lombok.Data;

@Data
public class DeducaoCreditoDividaAtivaConsultaDTO {

    private LocalDate dtDeducao;
    private BigDecimal valor;
    private Long idTipoDeducaoCredito;
    private String dsMotivo;
    private Long nrDivida;
    private Long nrAnoDivida;
    private Long cdControleLeiAto;
    private Long idCancelamento;
    private Long entidade;
    private Long exercicio;
    private Long idDebitoParcelaReceita;
    private Long idPagamentoBloqueto;
    private Long idCreditoContribuinteItem;

    /**
     * Rows with the same key, within one deduction year, share one deduction header.
     */
    public String buildChave(Long nrAnoDeducao) {
        // Passing a different deduction year for the same row gives a different key, so the row
        // falls under a different header.
        return DeducaoCreditoDividaAtivaCargaExistenteDTO.chave(idTipoDeducaoCredito, nrDivida, nrAnoDivida, cdControleLeiAto, dtDeducao, nrAnoDeducao);
    }
}
