/*
 * Lookups of boletos (Bloqueto) by number, nosso número, barcode, digitable line, PIX txid and
 * issue date. Where a value can match several boletos, a list query sorted by descending id backs
 * a default method that keeps the first element, so the newest boleto wins. Number generation and
 * filtered paging come from BoletoRepositoryCustom.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.Bloqueto;
import br.com.ralronex.tributos.domain.TipoCadastro;

import java.time.LocalDate;
import java.util.List;
import java.util.Optional;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface BoletoRepository extends CrudRepository<Bloqueto, Long>, BoletoRepositoryCustom {

    /**
     * Single-result query: no match gives null, and more than one match for the same entidade,
     * exercício and number raises an error instead of picking one.
     */
    @Query("select b from Bloqueto b where b.entidade = :entidade and b.exercicioBloqueto = :exercicio and b.bloqueto = :bloqueto")
    Bloqueto findByBloqueto(@Param("entidade") Long entidade, @Param("exercicio") Long exercicio, @Param("bloqueto") Long bloqueto);

    /**
     * Unlike findByBloqueto, this lookup does not filter by entidade.
     */
    Optional<Bloqueto> findByBloquetoAndExercicioBloqueto(Long bloqueto, Long exercicioBloqueto);

    List<Bloqueto> findByNossoNumeroOrderByIdDesc(String nossoNumero);

    /**
     * The latest boleto with that nosso número.
     */
    default Optional<Bloqueto> findByNossoNumero(String nossoNumero) {
        return findByNossoNumeroOrderByIdDesc(nossoNumero).stream().findFirst();
    }

    List<Bloqueto> findByCodigoBarrasOrderByIdDesc(String codigoBarras);

    /**
     * Newest boleto by id with that barcode; empty when none has it.
     */
    default Optional<Bloqueto> findByCodigoBarras(String codigoBarras) {
        return findByCodigoBarrasOrderByIdDesc(codigoBarras).stream().findFirst();
    }

    /**
     * One term is checked against both columns, so the caller need not know whether a barcode or a
     * digitable line was typed.
     */
    @Query("select b from Bloqueto b where b.codigoBarras = :termo or b.linhaDigitavel = :termo order by b.id desc")
    List<Bloqueto> findAllByCodigoBarrasOuLinhaDigitavel(@Param("termo") String termo);

    default Optional<Bloqueto> findByCodigoBarrasOuLinhaDigitavel(String termo) {
        return findAllByCodigoBarrasOuLinhaDigitavel(termo).stream().findFirst();
    }

    /**
     * Also matches the nosso número, and only among boletos of the same entidade and the same
     * cadastro number and type.
     */
    @Query("select b from Bloqueto b where (b.codigoBarras = :termo or b.linhaDigitavel = :termo or b.nossoNumero = :termo) "
            + "and b.entidade = :entidade and b.cadastroGeral.cadastroGeral = :cadastroGeral "
            + "and b.cadastroGeral.tipoCadastro = :tipoCadastro order by b.id desc")
    List<Bloqueto> findAllByTermoComMesmoCadastro(@Param("termo") String termo, @Param("entidade") Long entidade,
                                                   @Param("cadastroGeral") Long cadastroGeral,
                                                   @Param("tipoCadastro") TipoCadastro tipoCadastro);

    /**
     * Empty when the term belongs to no boleto of that entidade and cadastro.
     */
    default Optional<Bloqueto> findByCodigoBarrasOuLinhaDigitavelComMesmoCadastroPagamento(String termo, Long entidade,
                                                                                         Long cadastroGeral, TipoCadastro tipoCadastro) {
        return findAllByTermoComMesmoCadastro(termo, entidade, cadastroGeral, tipoCadastro).stream().findFirst();
    }

    List<Bloqueto> findByTxidPixOrderByIdDesc(String txidPix);

    /**
     * Newest boleto by id for that PIX txid; empty when none has it.
     */
    default Optional<Bloqueto> findByTxidPix(String txidPix) {
        return findByTxidPixOrderByIdDesc(txidPix).stream().findFirst();
    }

    Long countByDataEmissao(LocalDate dataEmissao);

    /**
     * Counts the boletos whose emission date equals the given day; 0 when there are none.
     */
    default Long getQuantidadeBoletosGerados(LocalDate data) {
        return countByDataEmissao(data);
    }

    @Query("select b from Bloqueto b where b.id = :id and b.pago = :pago")
    Bloqueto findByIdAndPago(@Param("id") Long id, @Param("pago") Boolean pago);

    /**
     * The boleto when it is not paid yet (its barcode may still be replaced), else null.
     */
    default Bloqueto findBloquetoNaoPagoAndcnab750arquivodetalhe(Long id) {
        // Returns null both when the boleto does not exist and when it is already paid, so null
        // alone does not tell which.
        return findByIdAndPago(id, Boolean.FALSE);
    }

    /**
     * Ids of the unpaid boletos of the bank's convênios that have a PIX charge (txid) and a
     * barcode, in id order.
     */
    @Query("select b.id from Bloqueto b where b.pago = :pago and b.txidPix is not null and b.codigoBarras is not null "
            + "and b.modeloBloqueto.convenio.banco.id = :banco order by b.id")
    List<Long> findIdsByPagoAndBancoComTxidPix(@Param("pago") Boolean pago, @Param("banco") Long banco);
}
