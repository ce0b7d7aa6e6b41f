/*
 * Manages debt parcelas keyed by a seven-part composite id: entidade, exercício, tipoCadastro,
 * cadastroGeral, dívida, subDívida and parcela. It changes a parcela's situation through
 * SituacaoParcelaService (payment and reopening), appends observations, takes parcelas out of the
 * active-debt book, and looks parcelas up or reschedules them. Every mutating method changes the
 * managed entity in place and then calls the inherited save with null as its second argument, each
 * in its own transaction. The JPQL queries run through the inherited EntityManager.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.DebitoParcela;
import br.com.ralronex.tributos.domain.DebitoParcelaId;
import br.com.ralronex.tributos.domain.DebitoParcelaObservacao;
import br.com.ralronex.tributos.domain.DebitoParcelaObservacaoId;
import br.com.ralronex.tributos.domain.LivroParcelaTributo;
import br.com.ralronex.tributos.domain.TipoEventoSituacaoParcelaEnum;
import br.com.ralronex.tributos.dto.DebitoIdDTO;

import java.time.LocalDate;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@RequiredArgsConstructor
public class DebitoParcelaService extends CrudService<DebitoParcela, DebitoParcelaId> {

    /**
     * Source of the situation values set on payment and on reopening.
     */
    private final SituacaoParcelaService situacaoParcelaService;

    public Optional<DebitoParcela> findByDebitoParcela(Long entidade, Long exercicio, Long tipoCadastro, Long cadastroGeral,
                                                       Long divida, Long subDivida, Long parcela) {
        // Builds the full seven-part key; the result is empty when no parcela has exactly this
        // key.
        return findById(DebitoParcelaId.builder().entidade(entidade).exercicio(exercicio).tipoCadastro(tipoCadastro)
                .cadastroGeral(cadastroGeral).divida(divida).subDivida(subDivida).parcela(parcela).build());
    }

    /**
     * The parcela becomes PAGO as of today.
     */
    @Transactional
    public DebitoParcela pagarParcela(DebitoParcela debitoParcela) {
        // The situation and its date change together, so the date always refers to the current
        // situation.
        debitoParcela.setSituacaoDebito(situacaoParcelaService.getSituacaoPaga());
        debitoParcela.setDataSituacao(LocalDate.now());
        return save(debitoParcela, null);
    }

    /**
     * Adds the text as the parcela's next observation (sequência after the highest one it has).
     */
    @Transactional
    public DebitoParcela addDescricaoDebitoParcelaPagamento(DebitoParcela debitoParcela, String descricao) {
        DebitoParcelaId idParcela = debitoParcela.getId();
        // The observation id copies all seven parts of the parcela id and adds a sequência, so
        // observation numbering is scoped to its parcela.
        DebitoParcelaObservacaoId id = new DebitoParcelaObservacaoId();
        id.setEntidade(idParcela.getEntidade());
        id.setExercicio(idParcela.getExercicio());
        id.setTipoCadastro(idParcela.getTipoCadastro());
        id.setCadastroGeral(idParcela.getCadastroGeral());
        id.setDivida(idParcela.getDivida());
        id.setSubDivida(idParcela.getSubDivida());
        id.setParcela(idParcela.getParcela());
        // The next sequence is the highest existing one plus 1, and null sequences are ignored.
        // For example, existing 1, 2 and 5 give 6, and no observations give 1. Every existing
        // observation must have a non-null id, because getId() is called on each.
        id.setSequencia(debitoParcela.getObservacoes().stream().map(observacao -> observacao.getId().getSequencia())
                .filter(Objects::nonNull).max(Long::compare).orElse(0L) + 1);
        DebitoParcelaObservacao observacao = new DebitoParcelaObservacao();
        observacao.setId(id);
        observacao.setObservacao(descricao);
        // Both sides of the relation are set before saving.
        observacao.setDebitoParcela(debitoParcela);
        debitoParcela.getObservacoes().add(observacao);
        return save(debitoParcela, null);
    }

    /**
     * The parcela goes back to the situation its payment reversal gives (open) as of today.
     */
    @Transactional
    public DebitoParcela abrirParcela(DebitoParcela debitoParcela) {
        // The new situation is whatever the ESTORNO_PAGAMENTO event gives from the current one, so
        // the result depends on the parcela's present situation.
        debitoParcela.setSituacaoDebito(situacaoParcelaService.getNovaSituacaoParcela(TipoEventoSituacaoParcelaEnum.ESTORNO_PAGAMENTO,
                debitoParcela.getSituacaoDebito()));
        debitoParcela.setDataSituacao(LocalDate.now());
        return save(debitoParcela, null);
    }

    /**
     * Undoes the inscription of the parcela of the book entry: it leaves the book (exercício, number, page and
     * inscription number and the inscription date cleared) and gets back the legal situation recorded in the entry.
     */
    @Transactional
    public DebitoParcela estornoParcelaLivroDividaAtiva(LivroParcelaTributo livroParcelaTributo, DebitoIdDTO idDebito) {
        // The parcela is fetched by the key held in the book entry's debitoParcelaTributo.
        DebitoParcela debitoParcela = findOne(livroParcelaTributo.getId().getDebitoParcelaTributo().getDebitoParcela().getId());
        removeDoLivro(debitoParcela);
        // Set after removeDoLivro, taking the legal situation stored in the book entry itself.
        debitoParcela.setSituacaoLegal(livroParcelaTributo.getSituacaoLegal());
        return save(debitoParcela, null);
    }

    /**
     * The parcelas of the englobing debt leave the book they were inscribed in.
     */
    @Transactional
    public void estornoParcelaLivroDividaAtivaEnglobado(DebitoIdDTO idDebito) {
        // Loads every parcela of the debit by the six key parts that all its parcelas share (every
        // part except parcela), whatever their situation.
        getEm().createQuery("select p from DebitoParcela p where p.id.entidade = :entidade and p.id.exercicio = :exercicio "
                        + "and p.id.tipoCadastro = :tipoCadastro and p.id.cadastroGeral = :cadastroGeral and p.id.divida = :divida "
                        + "and p.id.subDivida = :subDivida", DebitoParcela.class)
                .setParameter("entidade", idDebito.getEntidade())
                .setParameter("exercicio", idDebito.getExercicio())
                .setParameter("tipoCadastro", idDebito.getTipoCadastro())
                .setParameter("cadastroGeral", idDebito.getCadastroGeral())
                .setParameter("divida", idDebito.getDivida())
                .setParameter("subDivida", idDebito.getSubDivida())
                .getResultList()
                .forEach(debitoParcela -> {
                    // Each parcela is cleared and saved one by one, all within this single
                    // transaction.
                    removeDoLivro(debitoParcela);
                    save(debitoParcela, null);
                });
    }

    /**
     * Clears the five book fields together and stamps today as the situation date. The situation
     * itself is left as it was.
     */
    private void removeDoLivro(DebitoParcela debitoParcela) {
        debitoParcela.setExercicioLivro(null);
        debitoParcela.setLivro(null);
        debitoParcela.setNumeroFolha(null);
        debitoParcela.setNumeroInscricao(null);
        debitoParcela.setDataDividaAtiva(null);
        debitoParcela.setDataSituacao(LocalDate.now());
    }

    /**
     * The open parcelas of a debit, in parcela order.
     */
    public List<DebitoParcela> findByDebitoAndAberto(Long entidade, Long exercicio, Long tipoCadastro, Long cadastroGeral,
                                                     Long divida, Long subDivida) {
        // Rows are ordered by parcela number in the query, and the open filter runs in memory
        // after every parcela of the debit is loaded. A null isAberto counts as not open.
        return getEm().createQuery("select dp from DebitoParcela dp where dp.id.entidade = :entidade and dp.id.exercicio = :exercicio "
                        + "and dp.id.tipoCadastro = :tipoCadastro and dp.id.cadastroGeral = :cadastroGeral and dp.id.divida = :divida "
                        + "and dp.id.subDivida = :subDivida order by dp.id.parcela", DebitoParcela.class)
                .setParameter("entidade", entidade).setParameter("exercicio", exercicio).setParameter("tipoCadastro", tipoCadastro)
                .setParameter("cadastroGeral", cadastroGeral).setParameter("divida", divida).setParameter("subDivida", subDivida)
                .getResultStream()
                .filter(parcela -> Boolean.TRUE.equals(parcela.getSituacaoDebito().isAberto()))
                .collect(Collectors.toList());
    }

    /**
     * The parcela of the debit (by its id) falls due on the given date.
     */
    @Transactional
    public void updateVencimentoParcela(Long idDebito, Long parcela, LocalDate vencimento) {
        // Matches by the debit's own id through the debito relation rather than by the composite
        // key. findFirst keeps one row if several match, and no match is a validation error.
        DebitoParcela debitoParcela = getEm().createQuery("select dp from DebitoParcela dp where dp.debito.id = :idDebito "
                        + "and dp.id.parcela = :parcela", DebitoParcela.class)
                .setParameter("idDebito", idDebito).setParameter("parcela", parcela)
                .getResultStream().findFirst()
                .orElseThrow(() -> new EloValidationException(String.format("Parcela %d do débito %d não encontrada.", parcela, idDebito)));
        // Only the due date changes; the situation and its date stay as they were.
        debitoParcela.setDataVencimento(vencimento);
        save(debitoParcela, null);
    }
}
