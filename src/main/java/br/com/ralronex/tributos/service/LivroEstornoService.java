/*
 * Reverses (estorno) the LivroParcelaTributo rows recorded in a dívida ativa livro. The two public
 * entry points pick the rows, either every row of a livro or the rows of one registro per DTO, and
 * pass them to a shared helper. The helper keeps only rows flagged as not reversed and saves one
 * LivroEstorno stamped with today's date and the current user. For each row it marks the row
 * reversed, adds a LivroEstornoParcelaTributo carrying the motivo, undoes englobamento when the
 * row has a different novaSubDivida, and reverts each debit parcela once. At the end it writes one
 * observation per debit and saves the LivroEstorno again with its filled child list.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.Debito;
import br.com.ralronex.tributos.domain.DebitoParcela;
import br.com.ralronex.tributos.domain.DebitoParcelaId;
import br.com.ralronex.tributos.domain.LivroEstorno;
import br.com.ralronex.tributos.domain.LivroEstornoParcelaTributo;
import br.com.ralronex.tributos.domain.LivroParcelaTributo;
import br.com.ralronex.tributos.domain.MotivoDeducao;
import br.com.ralronex.tributos.dto.DebitoIdDTO;
import br.com.ralronex.tributos.dto.LivroParcelaEstornoDTO;
import br.com.ralronex.tributos.repository.LivroEstornoRepository;
import br.com.ralronex.tributos.security.SecurityUtils;
import br.com.ralronex.tributos.service.cancelamento.CancelamentoDebitoService;

import java.time.LocalDate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class LivroEstornoService extends CrudService<LivroEstorno, Long> {

    private static final Logger LOGGER = LoggerFactory.getLogger(LivroEstornoService.class);

    private final LivroEstornoRepository livroEstornoRepository;
    private final LivroParcelaTributoService livroParcelaTributoService;
    private final CancelamentoDebitoService cancelamentoDebitoService;
    private final DebitoObservacaoService debitoObservacaoService;
    private final DebitoParcelaService debitoParcelaService;
    private final DebitoService debitoService;

    public LivroEstornoService(LivroEstornoRepository livroEstornoRepository,
            LivroParcelaTributoService livroParcelaTributoService,
            CancelamentoDebitoService cancelamentoDebitoService,
            DebitoObservacaoService debitoObservacaoService,
            DebitoParcelaService debitoParcelaService,
            DebitoService debitoService) {
        this.livroEstornoRepository = livroEstornoRepository;
        this.livroParcelaTributoService = livroParcelaTributoService;
        this.cancelamentoDebitoService = cancelamentoDebitoService;
        this.debitoObservacaoService = debitoObservacaoService;
        this.debitoParcelaService = debitoParcelaService;
        this.debitoService = debitoService;
    }

    /**
     * Every row of the livro is passed on, including rows already reversed; the helper filters
     * them out, so a livro whose rows are all reversed throws.
     */
    public void estornarPorLivro(LivroParcelaEstornoDTO livroParcelaEstornoDTO) {
        List<LivroParcelaTributo> livroParcelasTributos = livroParcelaTributoService.findByLivro(
                livroParcelaEstornoDTO.getEntidade(),
                livroParcelaEstornoDTO.getExercicio(),
                livroParcelaEstornoDTO.getLivro());

        saveLivroEstornoAndUpdateParcelas(livroParcelaEstornoDTO, livroParcelasTributos);
    }

    public void estornarPorRegistros(List<LivroParcelaEstornoDTO> livroParcelaEstornoDTO) {
        // Each DTO gets its own lookup, its own LivroEstorno and its own observations. If a later
        // DTO has nothing left to reverse, it throws after the earlier DTOs have already gone
        // through the helper.
        livroParcelaEstornoDTO.forEach(estorno -> {
            List<LivroParcelaTributo> livroParcelaTributo = livroParcelaTributoService.findByLivroRegistro(
                    estorno.getEntidade(),
                    estorno.getExercicio(),
                    estorno.getLivro(),
                    estorno.getSequencia());

            saveLivroEstornoAndUpdateParcelas(estorno, livroParcelaTributo);
        });
    }

    private void saveLivroEstornoAndUpdateParcelas(LivroParcelaEstornoDTO livroEstornoDTO,
            List<LivroParcelaTributo> livroParcelasTributos) {
        // Both maps exist only for this call and serve as "already handled" sets; only containsKey
        // is ever read. Several rows can point at the same englobado debit or the same
        // DebitoParcela, and each of these must be reverted only once. Deduplication relies on the
        // equality of DebitoIdDTO and DebitoParcelaId.
        Map<DebitoIdDTO, Debito> debitosEnglobados = new HashMap<>();
        Map<DebitoParcelaId, DebitoParcela> parcelas = new HashMap<>();
        // Boolean.FALSE.equals lets only rows explicitly flagged false through; a null estornado
        // flag is skipped as if already reversed.
        List<LivroParcelaTributo> livroParcelasTributosNaoEstornado = livroParcelasTributos.stream()
                .filter(estorno -> Boolean.FALSE.equals(estorno.getEstornado()))
                .collect(Collectors.toList());

        // Example: livro 12 of exercício 7 with no pending rows gives "Não há débitos para
        // estornar no livro 12/7". This check runs before anything is saved.
        if (livroParcelasTributosNaoEstornado.isEmpty()) {
            throw new EloValidationException(
                    String.format("Não há débitos para estornar no livro %d/%d", livroEstornoDTO.getLivro(),
                            livroEstornoDTO.getExercicio()));
        }

        // The header is saved before any row is touched, so every LivroEstornoParcelaTributo added
        // below belongs to a LivroEstorno that already went through the repository.
        LivroEstorno livroEstorno = new LivroEstorno();
        livroEstorno.setDataEstorno(LocalDate.now());
        livroEstorno.setUsuario(SecurityUtils.getUserAise());
        livroEstornoRepository.save(livroEstorno);

        LOGGER.debug("Iniciando o estorno dos registros do livro {}/{}", livroEstornoDTO.getLivro(),
                livroEstornoDTO.getExercicio());
        livroParcelasTributosNaoEstornado.forEach(livroParcelaTributo -> {
            LOGGER.debug("Estornando livroParcelaTributo com id {}", livroParcelaTributo.getId());

            // The row is marked reversed through LivroParcelaTributoService. The list being
            // iterated was filtered beforehand, so this change does not drop rows from the current
            // pass.
            updateSituacaoLivroParcela(livroParcelaTributo);

            LivroEstornoParcelaTributo livroEstornoParcelaTributo = new LivroEstornoParcelaTributo();
            livroEstornoParcelaTributo.setLivroParcelaTributo(livroParcelaTributo);
            livroEstornoParcelaTributo.setMotivoCancelamento(livroEstornoDTO.getMotivoDeducao());
            livroEstorno.getLivroEstornoParcelaTributos().add(livroEstornoParcelaTributo);

            // The key is built from the row's own debitoParcelaTributo fields. It is compared
            // against novaSubDivida and passed to estornoParcelaLivroDividaAtiva.
            DebitoIdDTO idDebito = DebitoIdDTO.of(
                    livroParcelaTributo.getId().getDebitoParcelaTributo().getIdDebito(),
                    livroParcelaTributo.getId().getDebitoParcelaTributo().getEntidade(),
                    livroParcelaTributo.getId().getDebitoParcelaTributo().getExercicio(),
                    livroParcelaTributo.getId().getDebitoParcelaTributo().getTipoCadastro(),
                    livroParcelaTributo.getId().getDebitoParcelaTributo().getCadastroGeral(),
                    livroParcelaTributo.getId().getDebitoParcelaTributo().getDivida(),
                    livroParcelaTributo.getId().getDebitoParcelaTributo().getSubDivida());

            // A non-null novaSubDivida that differs from the row's subdívida marks the debit as
            // englobado into another debit. That target is found using the same entidade,
            // exercício, tipo cadastro, cadastro geral and dívida but the new subdívida, and its
            // absence throws. Example: subdívida 1 with novaSubDivida 4 looks up the debit with
            // subdívida 4.
            if (Objects.nonNull(livroParcelaTributo.getNovaSubDivida()) && !livroParcelaTributo.getNovaSubDivida().equals(idDebito.getSubDivida())) {
                DebitoIdDTO idDebitoEnglobado = debitoService.findByCompositeKey(
                        livroParcelaTributo.getId().getDebitoParcelaTributo().getEntidade(),
                        livroParcelaTributo.getId().getDebitoParcelaTributo().getExercicio(),
                        livroParcelaTributo.getId().getDebitoParcelaTributo().getTipoCadastro(),
                        livroParcelaTributo.getId().getDebitoParcelaTributo().getCadastroGeral(),
                        livroParcelaTributo.getId().getDebitoParcelaTributo().getDivida(),
                        livroParcelaTributo.getNovaSubDivida())
                        .map(debito -> DebitoIdDTO.of(debito.getId(),
                                debito.getEntidade(),
                                debito.getExercicio(),
                                debito.getTipoCadastro(),
                                debito.getCadastroGeralId(),
                                debito.getDivida().getDivida(),
                                debito.getSubDivida()))
                        .orElseThrow(() -> new EloValidationException("Não foi possível encontrar o débito"));

                // Only the first row that points at a given englobado debit triggers its parcela
                // reversal and then its cancellation, in that order; later rows for the same
                // target skip both steps.
                if (!debitosEnglobados.containsKey(idDebitoEnglobado)) {
                    debitosEnglobados.put(idDebitoEnglobado,
                            livroParcelaTributo.getId().getDebitoParcelaTributo().getDebitoParcela().getDebito());

                    debitoParcelaService.estornoParcelaLivroDividaAtivaEnglobado(idDebitoEnglobado);
                    cancelarDebitosEnglobados(livroParcelaTributo, idDebitoEnglobado, livroEstornoDTO.getMotivoDeducao());
                }
            }

            // Each DebitoParcela is reverted once per call even when several rows belong to it.
            // The first row seen supplies the row and the debit key for the call.
            if (!parcelas.containsKey(livroParcelaTributo.getId().getDebitoParcelaTributo().getDebitoParcela().getId())) {
                parcelas.put(livroParcelaTributo.getId().getDebitoParcelaTributo().getDebitoParcela().getId(),
                        livroParcelaTributo.getId().getDebitoParcelaTributo().getDebitoParcela());

                debitoParcelaService.estornoParcelaLivroDividaAtiva(livroParcelaTributo, idDebito);
            }
        });

        LOGGER.debug("Gerando as observações para os débitos estornados");
        // Observations are built from the same filtered list after the loop, so they cover exactly
        // the rows reversed in this call. The second save then stores the LivroEstorno with its
        // child list filled.
        geraDebitoObservacao(livroEstornoDTO, livroParcelasTributosNaoEstornado);
        livroEstornoRepository.save(livroEstorno);

    }

    /**
     * Rows are grouped by their Debito object, which relies on Debito's equals and hashCode, and
     * each group yields one observation. Parcela numbers are sorted, then deduplicated. Example:
     * rows for parcelas 3, 1 and 3 of one debit in livro 12/7 give "Estorno Dívida Ativa, do livro
     * Nº 12/7 Parcelas: 1, 3". groupingBy builds a HashMap, so the order in which the debits are
     * saved is not fixed.
     */
    private void geraDebitoObservacao(LivroParcelaEstornoDTO livroEstornoDTO,
            List<LivroParcelaTributo> livroParcelasTributosNaoEstornado) {
        livroParcelasTributosNaoEstornado.stream()
                .collect(Collectors.groupingBy(g -> g.getId()
                        .getDebitoParcelaTributo()
                        .getDebitoParcela()
                        .getDebito()))
                .forEach((debito, livroParcelaTributos) -> {
                    String parcelasString = livroParcelaTributos.stream()
                            .map(livroParcelaTributo -> livroParcelaTributo.getId()
                                    .getDebitoParcelaTributo()
                                    .getParcela())
                            .sorted()
                            .distinct()
                            .map(Objects::toString)
                            .collect(Collectors.joining(", "));
                    String observacao = String.format("Estorno Dívida Ativa, do livro Nº %d/%d Parcelas: %s",
                            livroEstornoDTO.getLivro(),
                            livroEstornoDTO.getExercicio(),
                            parcelasString);

                    DebitoIdDTO idDebitoDTO = DebitoIdDTO.of(debito.getId(),
                            debito.getEntidade(),
                            debito.getExercicio(),
                            debito.getTipoCadastro(),
                            debito.getCadastroGeralId(),
                            debito.getGuiaRecolhimento(),
                            debito.getSubDivida());
                    debitoObservacaoService.save(idDebitoDTO, observacao);
                });
    }

    private void updateSituacaoLivroParcela(LivroParcelaTributo livroParcelasTributos) {
        livroParcelaTributoService.updateSituacaoEstornado(livroParcelasTributos);
    }

    /**
     * Today's date is taken again here as the cancellation date. The call also passes the
     * triggering row, the englobado debit key and the motivo from the request.
     */
    private void cancelarDebitosEnglobados(LivroParcelaTributo livroParcelaTributo, DebitoIdDTO idDebito,
            MotivoDeducao motivoDeducao) {
        LocalDate dataCancelamento = LocalDate.now();
        cancelamentoDebitoService.cancelamentoDebitoEnglobado(livroParcelaTributo, idDebito, motivoDeducao,
                dataCancelamento);
    }

}
