package br.com.ralronex.tributos.dto;

/**
 * Imported by the negotiated payment service; the tributos of a parcel are grouped in
 * DebitoPagamentoNegociadoDTO.tributosAgrupados instead.
 */
public class AgrupamentoTributosDTO {
}
