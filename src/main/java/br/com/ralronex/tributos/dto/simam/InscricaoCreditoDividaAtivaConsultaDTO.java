/*
 * Lombok @Data holder of one query row to be inscribed in dívida ativa. It carries the origin and
 * destination parcels, the plain and corrected amounts, and the credit fields that decide which
 * inscription the row joins.
 */
package br.com.ralronex.tributos.dto.simam;

import java.math.BigDecimal;
import java.time.LocalDate;

import lombok.Data;

@Data
public class InscricaoCreditoDividaAtivaConsultaDTO {

    private BigDecimal vlInscricao;
    private LocalDate dtInscricao;
    private Long formaCorrecao;
    private Long idDivida;
    private Long entidade;
    private Long exercicio;
    private Long idDebitoParcelaTributoOrigem;
    private Long idDebitoParcelaTributoDestino;
    private Long idTipoNaturezaCredito;
    private Long idTipoCredito;
    private Long idTipoOperacaoCredito;
    private Long nrCredito;
    private Long nrAnoCredito;
    private Long nrAnoBase;
    private Long cdControleLeiAto;
    private BigDecimal valorCorrigido;

    /**
     * Items with the same key go to one inscription: the fields the writer copies into it.
     */
    public String buildChaveAgrupamento() {
        // Passes the raw ids to the shared chave. For example, natureza 1, tipo 2, operação 3,
        // credit 10 of year 5, base year 5, act 7 and no date give 1-2-3-10-5-5-7-null.
        return InscricaoCreditoDividaAtivaCargaExistenteDTO.chave(idTipoNaturezaCredito, idTipoCredito, idTipoOperacaoCredito,
                nrCredito, nrAnoCredito, nrAnoBase, cdControleLeiAto, dtInscricao);
    }
}
