/*
 * Declares six date-range reads, each returning one manutencaoarquivo DTO list for an entidade,
 * and a yes-or-no law act lookup. ManutencaoArquivoSimAmCustomRepositoryImpl serves all six reads
 * with one shared routine that loads each query from its own SQL resource. Each DTO class must
 * therefore match the columns of its SQL file.
 */
package br.com.ralronex.tributos.repository.simam;

import br.com.ralronex.tributos.dto.simam.manutencaoarquivo.AtualizacaoMonetariaCreditoMaDTO;
import br.com.ralronex.tributos.dto.simam.manutencaoarquivo.EstornoAtualizacaoMonetariaCreditoMaDTO;
import br.com.ralronex.tributos.dto.simam.manutencaoarquivo.EstornoInscricaoCreditoDividaAtivaMaDTO;
import br.com.ralronex.tributos.dto.simam.manutencaoarquivo.EstornoLancamentoCreditoMaDTO;
import br.com.ralronex.tributos.dto.simam.manutencaoarquivo.InscricaoCreditoDividaAtivaMaDTO;
import br.com.ralronex.tributos.dto.simam.manutencaoarquivo.LancamentoCreditoMaDTO;

import java.time.LocalDate;
import java.util.List;

/**
 * File-maintenance queries of the SIM-AM record types whose repositories have none, and the law
 * act check of the maintenance.
 */
public interface ManutencaoArquivoSimAmCustomRepository {

    /**
     * All six read methods share the parameters entidade, dataInicial and dataFinal, which the
     * implementation binds under those exact names. A new method of this shape needs only a DTO
     * class and a matching SQL resource.
     */
    List<LancamentoCreditoMaDTO> findLancamentosCreditoMa(Long entidade, LocalDate dataInicial, LocalDate dataFinal);

    List<EstornoLancamentoCreditoMaDTO> findEstornosLancamentoCreditoMa(Long entidade, LocalDate dataInicial, LocalDate dataFinal);

    List<AtualizacaoMonetariaCreditoMaDTO> findAtualizacoesMonetariasCreditoMa(Long entidade, LocalDate dataInicial, LocalDate dataFinal);

    List<EstornoAtualizacaoMonetariaCreditoMaDTO> findEstornosAtualizacaoMonetariaCreditoMa(Long entidade, LocalDate dataInicial, LocalDate dataFinal);

    List<InscricaoCreditoDividaAtivaMaDTO> findInscricoesDividaAtivaMa(Long entidade, LocalDate dataInicial, LocalDate dataFinal);

    List<EstornoInscricaoCreditoDividaAtivaMaDTO> findEstornosInscricaoDividaAtivaMa(Long entidade, LocalDate dataInicial, LocalDate dataFinal);

    /**
     * Whether the entidade has a law act with this TCE control code.
     */
    boolean existsLeiAto(Long entidade, Long cdControleLeiAto);
}
