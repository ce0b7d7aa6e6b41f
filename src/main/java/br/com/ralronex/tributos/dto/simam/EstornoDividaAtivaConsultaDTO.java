/*
 * Lombok @Data holder of one dívida ativa reversal query row. It ties a reversal to its debt by
 * number and year, and to a parcel by idDebitoParcelaReceita.
 */
package br.com.ralronex.tributos.dto.simam;

import java.math.BigDecimal;
import java.time.LocalDate;

import lombok.Data;

@Data
public class EstornoDividaAtivaConsultaDTO {

    private Long nrDivida;
    private Long nrAnoDivida;
    private Long idAto;
    private LocalDate dtEstorno;
    private BigDecimal vlEstorno;
    private String dsMotivo;
    private Long idDebitoParcelaReceita;
}
