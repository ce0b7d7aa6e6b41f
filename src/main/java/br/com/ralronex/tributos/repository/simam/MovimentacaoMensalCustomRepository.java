/*
 * Custom repository contract with one operation that takes an entidade and a date range and
 * returns nothing.
 */
package br.com.ralronex.tributos.repository.simam;

import java.time.LocalDate;

public interface MovimentacaoMensalCustomRepository {

    void clearMovimentacao(Long entidade, LocalDate dataInicial, LocalDate dataFinal);
}
