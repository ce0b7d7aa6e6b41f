/*
 * Native queries for attendance: open installment-agreement debts of a cadastro, attendances per
 * day within a period, and the mean attendance length.
 */
package br.com.ralronex.tributos.repository.atendimento;

import br.com.ralronex.tributos.dto.DebitoEmAbertoDTO;
import br.com.ralronex.tributos.dto.atendimento.AtendimentoChartDTO;

import java.time.LocalDateTime;
import java.util.List;

public interface AtendimentoCustomRepository {

    List<DebitoEmAbertoDTO> findTotalParcelamentosEmAberto(Long idCadastro);

    List<AtendimentoChartDTO> findAtendimentosNoPeriodo(LocalDateTime inicio, LocalDateTime fim);

    Long getTempoMedioAtendimento();
}
