/*
 * Lombok @Data holder of one dívida ativa deduction-reversal query row. Once a reversal year is
 * chosen, the row can key itself against stored reversals.
 */
package br.com.ralronex.tributos.dto.simam;

import java.math.BigDecimal;
import java.time.LocalDate;

import lombok.Data;

@Data
public class EstornoDeducaoCreditoDividaAtivaConsultaDTO {

    private Long nrDeducao;
    private Long nrAnoDeducao;
    private Long idAto;
    private LocalDate dtEstorno;
    private BigDecimal vlEstorno;
    private String dsMotivo;
    private Long idCancelamento;
    private Long entidade;
    private Long exercicio;
    private Long idPagamentoBloqueto;
    private Long idCreditoContribuinteItem;
    private Long idDebitoParcelaReceita;

    /**
     * Rows with the same key, within one reversal year, share one reversal header.
     */
    public String buildChave(Long nrAnoEstorno) {
        // The row has no reversal year of its own, so the caller passes one. Both sides use the
        // same chave, so this key equals a stored reversal's buildChave only when all five parts
        // match.
        return EstornoDeducaoCreditoDividaAtivaCargaExistenteDTO.chave(nrDeducao, nrAnoDeducao, idAto, dtEstorno, nrAnoEstorno);
    }
}
