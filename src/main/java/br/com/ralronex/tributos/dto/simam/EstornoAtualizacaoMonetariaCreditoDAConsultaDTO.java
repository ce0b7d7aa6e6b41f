/*
 * Holds one reversal row of a dívida ativa monetary update read from the tributário side, with the
 * source ids it links to.
 */
package br.com.ralronex.tributos.dto.simam;

import java.math.BigDecimal;
import java.time.LocalDate;

import lombok.Data;

@Data
public class EstornoAtualizacaoMonetariaCreditoDAConsultaDTO {

    private Long nrAtualizacao;
    private Long nrAnoAtualizacao;
    private LocalDate dtEstorno;
    private Long idAto;
    private String dsMotivo;
    private BigDecimal vlEstorno;
    private Long idCreditoContribuinteItem;
    private Long idPagamentoBloqueto;
    private Long idParcelamento;
    private Long idDebitoParcelaReceita;
}
