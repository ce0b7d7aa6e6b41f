/*
 * Plain data holder for one query row; Lombok @Data generates getters, setters, equals, hashCode
 * and toString over all seven fields.
 */
package br.com.ralronex.tributos.dto.simam;

import java.math.BigDecimal;
import java.time.LocalDate;

import lombok.Data;

@Data
public class EstornoArrecadacaoCreditoConsultaDTO {

	private Long nrArrecadacao;
	private Long nrAnoArrecadacao;
	private BigDecimal vlEstorno;
	private LocalDate dtEstorno;
	private Long idPagamentoBloqueto;
	private Long idCreditoContribuinteItem;
	private Long idDebitoParcelaReceita;

}
