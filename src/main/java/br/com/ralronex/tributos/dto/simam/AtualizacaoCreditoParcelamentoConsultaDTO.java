/*
 * Has the same fields as AtualizacaoCreditoConsultaDTO, but is a separate type used for
 * parcelamento rows.
 */
package br.com.ralronex.tributos.dto.simam;

import java.math.BigDecimal;
import java.time.LocalDate;

import lombok.Data;

@Data
public class AtualizacaoCreditoParcelamentoConsultaDTO {

    private Long idTipoAtualizacaoCredito;
    private Long nrCredito;
    private Long nrAnoCredito;
    private LocalDate dtAtualizacao;
    private Long cdControleLeiAto;
    private BigDecimal vlAtualizacao;
    private Long idCreditoContribuinteItem;
    private Long idDebitoParcelaReceita;
    private Long idPagamentoBloqueto;
    private Long idParcelamento;
}
