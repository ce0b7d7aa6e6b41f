/*
 * Queries over the detail lines of automatic payment write-off lots, keyed by entidade, exercício
 * and lote. Counts by situação back the default checks for inconsistencies and for a fully
 * written-off lot, a JPQL constructor expression totals a lot's values, and the highest file
 * sequence lets a caller number the next line. CNPJ lookups of the cadastro come from the custom
 * fragment.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.Bloqueto;
import br.com.ralronex.tributos.domain.pagamento.BaixaAutomaticaDetalhe;
import br.com.ralronex.tributos.domain.pagamento.BaixaAutomaticaDetalheId;
import br.com.ralronex.tributos.domain.pagamento.PagamentoLote;
import br.com.ralronex.tributos.domain.pagamento.PagamentoLoteId;
import br.com.ralronex.tributos.domain.tipomensagem.ClassificacaoTipoMensagem;
import br.com.ralronex.tributos.dto.TotalizadoresBaixaAutomaticaDTO;

import java.util.List;
import java.util.Optional;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

/**
 * Also exposes the CNPJ lookups declared in BaixaAutomaticaDetalheRepositoryCustom.
 */
public interface BaixaAutomaticaDetalheRepository extends CrudRepository<BaixaAutomaticaDetalhe, BaixaAutomaticaDetalheId>,
        BaixaAutomaticaDetalheRepositoryCustom {

    List<BaixaAutomaticaDetalhe> findByPagamentoLote(PagamentoLote pagamentoLote);

    /**
     * True when at least one detail line references that boleto.
     */
    boolean existsByBoleto(Bloqueto boleto);

    /**
     * Lines whose situação is null are not counted, since an equality test with null is never
     * true.
     */
    @Query("select count(b) from BaixaAutomaticaDetalhe b where b.id.entidade = :entidade and b.id.exercicio = :exercicio "
            + "and b.id.lote = :lote and b.situacao = :situacao")
    Long countByLoteAndSituacao(@Param("entidade") Long entidade, @Param("exercicio") Long exercicio,
                                @Param("lote") Long lote, @Param("situacao") ClassificacaoTipoMensagem situacao);

    /**
     * Null situação is counted explicitly because "<>" alone would skip it; this complement is
     * what todasSequenciasBaixadas relies on.
     */
    @Query("select count(b) from BaixaAutomaticaDetalhe b where b.id.entidade = :entidade and b.id.exercicio = :exercicio "
            + "and b.id.lote = :lote and (b.situacao is null or b.situacao <> :situacao)")
    Long countByLoteAndSituacaoDiferente(@Param("entidade") Long entidade, @Param("exercicio") Long exercicio,
                                         @Param("lote") Long lote, @Param("situacao") ClassificacaoTipoMensagem situacao);

    /**
     * Lines of the lot classified INCONSISTENTE.
     */
    default Long countInconsistenciasLote(Long entidade, Long exercicio, Long lote) {
        return countByLoteAndSituacao(entidade, exercicio, lote, ClassificacaoTipoMensagem.INCONSISTENTE);
    }

    /**
     * True when no line of the lot is outside BAIXADO, null situação included. Example: 10 lines
     * all BAIXADO gives count 0, so true; one line still null gives 1, so false. A lot with no
     * lines also gives 0 and so true.
     */
    default Boolean todasSequenciasBaixadas(Long entidade, Long exercicio, Long lote) {
        // count always returns a number, so unboxing it for the comparison with 0L does not meet
        // null.
        return countByLoteAndSituacaoDiferente(entidade, exercicio, lote, ClassificacaoTipoMensagem.BAIXADO) == 0L;
    }

    /**
     * coalesce turns the sums of an empty lot into 0, so the DTO receives numbers and never null,
     * with a count of 0. The :#{#id...} expressions read the parts of the composite lot id.
     */
    @Query("select new br.com.ralronex.tributos.dto.TotalizadoresBaixaAutomaticaDTO(count(b), coalesce(sum(b.valor), 0), "
            + "coalesce(sum(b.valorPago), 0), coalesce(sum(b.valorPagoAMaior), 0), coalesce(sum(b.valorDesconto), 0)) "
            + "from BaixaAutomaticaDetalhe b where b.id.entidade = :#{#id.entidade} and b.id.exercicio = :#{#id.exercicio} "
            + "and b.id.lote = :#{#id.lote}")
    TotalizadoresBaixaAutomaticaDTO findValoresByPagamentoLoteId(@Param("id") PagamentoLoteId id);

    /**
     * Gives 0 for a lot without lines, so adding 1 numbers the first line of a new lot as 1.
     */
    @Query("select coalesce(max(b.id.sequenciaArquivo), 0) from BaixaAutomaticaDetalhe b where b.id.entidade = :#{#id.entidade} "
            + "and b.id.exercicio = :#{#id.exercicio} and b.id.lote = :#{#id.lote}")
    Long getUltimaSequenciaLote(@Param("id") PagamentoLoteId id);

    /**
     * Boletos generated for Super Simples lines, keyed by the 17 characters at offset 461 of the
     * line (the DAS number).
     */
    @Query("select b.boleto from BaixaAutomaticaDetalhe b where b.boleto is not null "
            + "and b.pagamentoLote.tipoArquivo = br.com.ralronex.tributos.domain.TipoArquivoRetornoPagamento.SUPER_SIMPLES "
            + "and substring(b.detalhe, 462, 17) = :sequencia order by b.boleto.id desc")
    List<Bloqueto> findBoletosSuperSimples(@Param("sequencia") String sequencia);

    /**
     * Keeps the newest boleto, by descending id, for that DAS number; empty when no such line has
     * a boleto.
     */
    default Optional<Bloqueto> getBoletoPagoSuperSimples(String sequencia) {
        return findBoletosSuperSimples(sequencia).stream().findFirst();
    }
}
