/*
 * Gives read access to baixa automática detail records, mostly by delegating to
 * BaixaAutomaticaDetalheRepository. Beyond delegation, it sorts a lot's details by file sequence
 * and pages them with an optional RSQL filter. It also checks through PagamentoLoteService that a
 * lot exists before totalling it. Finally, it resolves a CNPJ to a cadastro through a chain of
 * fallback lookups; for SIAFI, the last step depends on an entity/year parameter.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.enumerable.common.ModuloEnum;
import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.rsql.RsqlSpecification;
import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.Bloqueto;
import br.com.ralronex.tributos.domain.ParametroEntidadeExercicio;
import br.com.ralronex.tributos.domain.ParametroEntidadeExercicioEnum;
import br.com.ralronex.tributos.domain.pagamento.BaixaAutomaticaDetalhe;
import br.com.ralronex.tributos.domain.pagamento.BaixaAutomaticaDetalheId;
import br.com.ralronex.tributos.domain.pagamento.PagamentoLote;
import br.com.ralronex.tributos.domain.pagamento.PagamentoLoteId;
import br.com.ralronex.tributos.dto.BaixaAutomaticaCadastroDTO;
import br.com.ralronex.tributos.dto.TotalizadoresBaixaAutomaticaDTO;
import br.com.ralronex.tributos.dto.pagamento.BaixaAutomaticaDetalheDTO;
import br.com.ralronex.tributos.dto.pagamento.QuantidadeInconsistenciaLoteDTO;
import br.com.ralronex.tributos.repository.BaixaAutomaticaDetalheRepository;

import java.util.Comparator;
import java.util.List;
import java.util.Optional;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.stereotype.Service;

@Service
public class BaixaAutomaticaDetalheService extends CrudService<BaixaAutomaticaDetalhe, BaixaAutomaticaDetalheId> {

    private final BaixaAutomaticaDetalheRepository baixaAutomaticaDetalheRepository;
    private final PagamentoLoteService pagamentoLoteService;
    private final ParametroEntidadeExercicioService parametroEntidadeExercicioService;

    public BaixaAutomaticaDetalheService(final BaixaAutomaticaDetalheRepository baixaAutomaticaDetalheRepository,
                                         final PagamentoLoteService pagamentoLoteService,
                                         final ParametroEntidadeExercicioService parametroEntidadeExercicioService) {
        this.baixaAutomaticaDetalheRepository = baixaAutomaticaDetalheRepository;
        this.pagamentoLoteService = pagamentoLoteService;
        this.parametroEntidadeExercicioService = parametroEntidadeExercicioService;
    }

    public QuantidadeInconsistenciaLoteDTO countInconsistenciasLote(final Long entidade,
                                                                    final Long exercicio,
                                                                    final Long lote) {
        // Wraps the repository count for the lot identified by entity, year and lot number in a
        // DTO.
        return QuantidadeInconsistenciaLoteDTO.of(baixaAutomaticaDetalheRepository
                .countInconsistenciasLote(entidade, exercicio, lote));
    }

    public List<BaixaAutomaticaDetalhe> findByPagamentoLote(final PagamentoLote pagamentoLote) {
        var baixasAutomaticaDetalhe = baixaAutomaticaDetalheRepository.findByPagamentoLote(pagamentoLote);
        // Sorts the repository's list in place by file sequence, so that list must be modifiable;
        // a null sequence makes the comparator throw.
        baixasAutomaticaDetalhe.sort(Comparator.comparing(baixa -> baixa.getId().getSequenciaArquivo()));
        return baixasAutomaticaDetalhe;
    }

    public Page<BaixaAutomaticaDetalheDTO> findAllBaixaAutomaticaDetalhes(final Optional<String> search,
                                                                          final Pageable pageable) {
        // With a search string, the RSQL expression becomes a JPA specification over this
        // service's entity manager; without one, the page is unfiltered. Each entity is then
        // mapped to a DTO, keeping the page metadata.
        final Page<BaixaAutomaticaDetalhe> result = search.isPresent() ?
                baixaAutomaticaDetalheRepository.findAll((Specification) new RsqlSpecification(getEm(), search.get(), Optional.empty()), pageable) :
                baixaAutomaticaDetalheRepository.findAll(pageable);
        return result.map(BaixaAutomaticaDetalheDTO::of);
    }

    public TotalizadoresBaixaAutomaticaDTO getTotalizadoresLote(final PagamentoLoteId pagLoteId) {
        // The lot lookup only checks existence and its result is discarded. A missing lot raises a
        // validation error naming the lot number instead of yielding empty totals.
        this.pagamentoLoteService.findById(pagLoteId)
                .orElseThrow(() -> new EloValidationException(String.format("Não foi encontrado o lote com o identificador %d.",
                        pagLoteId.getLote())));

        return baixaAutomaticaDetalheRepository.findValoresByPagamentoLoteId(pagLoteId);
    }

    public Optional<Bloqueto> getBoletoPagoSuperSimples(final String sequencia) {
        return this.baixaAutomaticaDetalheRepository.getBoletoPagoSuperSimples(sequencia);
    }

    public BaixaAutomaticaCadastroDTO findCadastroSuperSimples(final String cnpj) {
        // Tries, in order, the mobiliário cadastro by full CNPJ, then by CNPJ root, then the
        // avulso cadastro. orElseGet runs each later query only when the earlier one found
        // nothing, and null is returned when all three miss.
        return this.baixaAutomaticaDetalheRepository.findCadastroMobiliarioByCnpj(cnpj)
                .orElseGet(() -> this.baixaAutomaticaDetalheRepository.findCadastroMobiliarioByCnpjRaiz(cnpj)
                        .orElseGet(() -> this.baixaAutomaticaDetalheRepository.findCadastroAvulsoByCnpj(cnpj)
                                .orElse(null)));
    }

    public BaixaAutomaticaCadastroDTO findCadastroSiafi(final String cnpj) {
        return this.baixaAutomaticaDetalheRepository.findCadastroMobiliarioByCnpj(cnpj)
                .orElseGet(() -> this.baixaAutomaticaDetalheRepository.findCadastroMobiliarioByCnpjRaiz(cnpj)
                        .orElseGet(() -> {
                            // The avulso lookup is allowed only when the tributário module's
                            // BUSCA_AVULSO_SIAFI parameter exists and its value is exactly "S". An
                            // absent parameter, a null value or any other text such as "s" yields
                            // false, and the method returns null.
                            var permiteBuscaAvulsaSiafi = this.parametroEntidadeExercicioService
                                    .findByModuloAndParametro(ModuloEnum.MODULO_TRIBUTARIO, ParametroEntidadeExercicioEnum.BUSCA_AVULSO_SIAFI)
                                    .map(ParametroEntidadeExercicio::getValor)
                                    .map("S"::equals)
                                    .orElse(false);

                            return permiteBuscaAvulsaSiafi
                                    ? this.baixaAutomaticaDetalheRepository.findCadastroAvulsoByCnpj(cnpj).orElse(null)
                                    : null;
                        }));
    }

    public Boolean todasSequenciasBaixadas(PagamentoLoteId pagamentoLoteId) {
        // Passes the three parts of the composite lot id to the repository query as separate
        // arguments.
        return this.baixaAutomaticaDetalheRepository.todasSequenciasBaixadas(
                pagamentoLoteId.getEntidade(),
                pagamentoLoteId.getExercicio(),
                pagamentoLoteId.getLote());
    }

    public boolean existsByBoleto(final Bloqueto boleto) {
        return this.baixaAutomaticaDetalheRepository.existsByBoleto(boleto);
    }

    /**
     * Delegates with the whole composite id, unlike todasSequenciasBaixadas, which splits it.
     */
    public Long getUltimaSequenciaLote(PagamentoLoteId idLote) {
        return this.baixaAutomaticaDetalheRepository.getUltimaSequenciaLote(idLote);
    }
}
