/*
 * Query-row data holder; Lombok @Data generates accessors, equals, hashCode and toString over its
 * ten fields.
 */
package br.com.ralronex.tributos.dto.simam;

import java.math.BigDecimal;
import java.time.LocalDate;

import lombok.Data;

@Data
public class EstornoAtualizacaoCreditoConsultaDTO {

	private Long nrAtualizacao;
	private Long nrAnoAtualizacao;
	private Long idAto;
	private LocalDate dtEstorno;
	/**
	 * Starts at zero rather than null, so an amount that is never set reads as zero.
	 */
	private BigDecimal vlEstorno = BigDecimal.ZERO;
	private String dsMotivo;
	private Long idPagamentoBloqueto;
	private Long idParcelamento;
	private Long idCreditoContribuinteItem;
	private Long idDebitoParcelaReceita;

}
