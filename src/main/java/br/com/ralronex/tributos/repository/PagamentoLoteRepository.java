/*
 * Data access for payment lots. It finds the lots of one convênio, movement date, situation and
 * file type. It lists the lots that no LoteIntegracaoContabil refers to yet, and summarizes lots
 * for integration.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.Convenio;
import br.com.ralronex.tributos.domain.TipoArquivoRetornoPagamento;
import br.com.ralronex.tributos.domain.pagamento.PagamentoLote;
import br.com.ralronex.tributos.domain.pagamento.PagamentoLoteId;
import br.com.ralronex.tributos.domain.pagamento.SituacaoPagamentoLote;
import br.com.ralronex.tributos.dto.pagamento.PagamentoLoteIntegracaoDTO;

import java.time.LocalDate;
import java.util.Collection;
import java.util.List;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface PagamentoLoteRepository extends CrudRepository<PagamentoLote, PagamentoLoteId> {

    /**
     * Derived query that matches all four fields by equality.
     */
    List<PagamentoLote> findByConvenioAndDataMovimentoAndSituacaoAndTipoArquivo(Convenio convenio, LocalDate dataMovimento,
                                                                               SituacaoPagamentoLote situacao,
                                                                               TipoArquivoRetornoPagamento tipoArquivo);

    /**
     * A lot counts as integrated once any LoteIntegracaoContabil points at it. Results are ordered
     * by exercicio, then lot number.
     */
    @Query("select p from PagamentoLote p where p.id.entidade = :entidade and p.dataMovimento = :data "
            + "and not exists (select 1 from LoteIntegracaoContabil l where l.pagamentoLote = p) order by p.id.exercicio, p.id.lote")
    List<PagamentoLote> findNaoIntegradosByEntidadeAndDataMovimento(@Param("entidade") Long entidade, @Param("data") LocalDate data);

    /**
     * One DTO per lot, with its payment count and total paid, each from a correlated subquery.
     * Payments are matched through entidade and the lot's exercicio and number. Coalesce makes a
     * lot with no payments total 0 rather than null. The left join keeps lots without a convênio,
     * and their description is then null.
     */
    @Query("select new br.com.ralronex.tributos.dto.pagamento.PagamentoLoteIntegracaoDTO(l.id.entidade, l.id.exercicio, l.id.lote, "
            + "l.dataMovimento, l.situacao, l.tipo, c.descricao, "
            + "(select count(p) from Pagamento p where p.id.entidade = l.id.entidade and p.lote.id.exercicio = l.id.exercicio "
            + "and p.lote.id.lote = l.id.lote), "
            + "(select coalesce(sum(p.valorPago), 0) from Pagamento p where p.id.entidade = l.id.entidade "
            + "and p.lote.id.exercicio = l.id.exercicio and p.lote.id.lote = l.id.lote)) "
            + "from PagamentoLote l left join l.convenio c where l.id.entidade = :entidade and l.dataMovimento in :datas "
            + "order by l.dataMovimento, l.id.exercicio, l.id.lote")
    List<PagamentoLoteIntegracaoDTO> findIntegracaoByEntidadeAndDatas(@Param("entidade") Long entidade,
                                                                      @Param("datas") Collection<LocalDate> datas);
}
