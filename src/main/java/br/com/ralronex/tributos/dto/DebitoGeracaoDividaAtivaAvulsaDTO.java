/*
 * Holds one parcela-tributo row chosen for an avulsa CDA: debit id, receita id, parcela number,
 * tributo, due date and value.
 */
package br.com.ralronex.tributos.dto;

import java.math.BigDecimal;
import java.time.LocalDate;

import lombok.Data;

/**
 * One tributo of one parcela of a debit chosen for an avulsa CDA.
 */
@Data
public class DebitoGeracaoDividaAtivaAvulsaDTO {

    private Long idDebito;

    private Long idDebitoParcelaReceita;

    private Long parcela;

    private String tributo;

    private LocalDate dataVencimento;

    private BigDecimal valor;
}
