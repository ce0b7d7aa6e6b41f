package br.com.ralronex.tributos.dto;

/**
 * Request of a boleto for one payment form (cota única or parcelas) of a debit.
 * Named only in the signatures of a service interface with no implementation in this program, so
 * it has no members yet.
 */
public class GeraBoletoPorFormaPagamentoDTO {
}
