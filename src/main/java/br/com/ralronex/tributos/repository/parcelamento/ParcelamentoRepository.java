/*
 * Reads parcelamentos by validation code, counts those made on a day, and finds the parcelamento
 * that produced a given debt installment through the debit's idParcelamento link, filtered by
 * situation. The two default methods narrow that search to the QUITADO or ABERTO situation and
 * keep the first match. Custom reads come from ParcelamentoRepositoryCustom.
 */
package br.com.ralronex.tributos.repository.parcelamento;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.DebitoParcela;
import br.com.ralronex.tributos.domain.parcelamento.Parcelamento;
import br.com.ralronex.tributos.domain.parcelamento.SituacaoParcelamentoEnum;
import br.com.ralronex.tributos.dto.ValueBlockDashDTO;

import java.time.LocalDate;
import java.util.List;
import java.util.Optional;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

/**
 * A parcelamento owns the debits it created (tribdebito.idparcelamento).
 */
public interface ParcelamentoRepository extends CrudRepository<Parcelamento, Long>, ParcelamentoRepositoryCustom {

    /**
     * Returns null when no parcelamento holds the code; Spring Data throws when more than one
     * does.
     */
    Parcelamento findByCodigoValidacao(String codigoValidacao);

    /**
     * Returns an empty Optional when no parcelamento has the id.
     */
    @Query("select p.idParametroParcelamento from Parcelamento p where p.id = :id")
    Optional<Long> findIdParametroParcelamentoByIdParcelamento(@Param("id") Long id);

    /**
     * Wraps the count of parcelamentos dated exactly data in ValueBlockDashDTO; a day with none
     * gives a count of 0, not null.
     */
    @Query("select new br.com.ralronex.tributos.dto.ValueBlockDashDTO(count(p)) from Parcelamento p where p.dataParcelamento = :data")
    ValueBlockDashDTO getQuantidadeContratosGerados(@Param("data") LocalDate data);

    /**
     * Matches the debit whose entidade, exercicio, tipoCadastro, cadastroGeral, subDivida and
     * divida (compared as guiaRecolhimento) equal the installment's composite id, read through
     * SpEL on the parcela parameter. distinct collapses a parcelamento reached through several
     * matching debits, and a null parcela or id fails while the expressions are evaluated.
     */
    @Query("select distinct p from Parcelamento p, Debito d where d.idParcelamento = p.id "
            + "and d.entidade = :#{#parcela.id.entidade} and d.exercicio = :#{#parcela.id.exercicio} "
            + "and d.tipoCadastro = :#{#parcela.id.tipoCadastro} and d.cadastroGeralId = :#{#parcela.id.cadastroGeral} "
            + "and d.guiaRecolhimento = :#{#parcela.id.divida} and d.subDivida = :#{#parcela.id.subDivida} "
            + "and p.situacao.id = :situacao")
    List<Parcelamento> findByParcelaAndSituacao(@Param("parcela") DebitoParcela parcela, @Param("situacao") Long situacao);

    /**
     * Several QUITADO parcelamentos for the same debit reduce to whichever one the query returns
     * first, because no ordering is set.
     */
    default Optional<Parcelamento> findParcelamentoQuitadoByParcela(DebitoParcela debitoParcela) {
        return findByParcelaAndSituacao(debitoParcela, SituacaoParcelamentoEnum.QUITADO.getValue()).stream().findFirst();
    }

    /**
     * Empty when the installment's debit belongs to no ABERTO parcelamento.
     */
    default Optional<Parcelamento> findParcelamentoDisponivelParaQuitacao(DebitoParcela debitoParcela) {
        return findByParcelaAndSituacao(debitoParcela, SituacaoParcelamentoEnum.ABERTO.getValue()).stream().findFirst();
    }
}
