/*
 * Declares queries for carnê debts by exercício, entidade, tipoCadastro and cadastroGeral, with or
 * without payment forms, and for web-available debts grouped by payment form.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.tributos.dto.DebitoCarneDTO;
import br.com.ralronex.tributos.dto.DebitoParcelaTributoCotaUnicaDTO;

import java.util.List;

public interface DebitoCarneService {

    List<DebitoCarneDTO> getDebitosCarneComFormasPagamento(Long exercicio, Long entidade, Long tipoCadastro, Long cadastroGeral);

    List<DebitoCarneDTO> getDebitosCarne(Long exercicio, Long entidade, Long tipoCadastro, Long cadastroGeral);

    List<DebitoParcelaTributoCotaUnicaDTO> findAllDebitoAgrupadoPorFormaPagamentoDisponivelWeb(Long tipoId);

}
