/*
 * Declares the ways a BloquetoDTO can be generated: from a debt list with or without a payment
 * date, from a mobile debt list, from a single ITBI debt, or from a request built around a payment
 * form.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.tributos.dto.DebitoBloquetoMobileDTO;
import br.com.ralronex.tributos.dto.DebitoDTO;
import br.com.ralronex.tributos.dto.GeraBoletoPorFormaPagamentoDTO;
import br.com.ralronex.tributos.ws.rest.dto.BloquetoDTO;
import br.com.ralronex.tributos.ws.rest.dto.DebitoItbiDTO;

import java.time.LocalDate;
import java.util.List;

public interface AiseBloquetoService {
    BloquetoDTO geraBloquetoPorDataPagamento(List<DebitoDTO> debitos, LocalDate dataPagamento);

    BloquetoDTO geraBloqueto(List<DebitoDTO> debitos);

    BloquetoDTO geraBloquetoPorListaDebito(List<DebitoBloquetoMobileDTO> debitos);

    BloquetoDTO geraBloquetoItbi(DebitoItbiDTO debitoItbi);

    BloquetoDTO geraBoletoPorFormaPagamento(GeraBoletoPorFormaPagamentoDTO geraBoletoPorFormaPagamentoDTO);
}
