/*
 * Produces the diário de arrecadação, only for entities whose unidade de federação is PR. Two
 * export methods take an entity id and return only contabilizado entries: one covers all movements
 * and the other covers payment and credit reversals. A paged query and a totalizer work on the
 * principal entity with the caller's filter. Each entry point resolves the entity and checks its
 * state before querying. Where rows need it, the default TCE operation type for the entity's state
 * is looked up once per call and handed to every converted row.
 */
package br.com.ralronex.tributos.service.integracaocontabil;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.domain.Entidade;
import br.com.ralronex.tributos.domain.TipoOperacaoTce;
import br.com.ralronex.tributos.dto.diarioarrecadacao.DiarioArrecadacaoDTO;
import br.com.ralronex.tributos.dto.diarioarrecadacao.DiarioArrecadacaoEstornoDTO;
import br.com.ralronex.tributos.dto.integracaocontabil.DiarioArrecadacaoConsultaDTO;
import br.com.ralronex.tributos.dto.integracaocontabil.DiarioArrecadacaoItemDTO;
import br.com.ralronex.tributos.dto.integracaocontabil.FiltroDiarioArrecadacaoDTO;
import br.com.ralronex.tributos.dto.integracaocontabil.SituacaoIntegracaoContabil;
import br.com.ralronex.tributos.dto.integracaocontabil.TipoMovimento;
import br.com.ralronex.tributos.dto.integracaocontabil.TotalizadorDiarioArrecadacaoDTO;
import br.com.ralronex.tributos.repository.integracaocontabil.DiarioArrecadacaoRepository;
import br.com.ralronex.tributos.service.TipoOperacaoTceService;
import br.com.ralronex.tributos.service.impl.EntidadeServiceImpl;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;

@Service
public class DiarioArrecadacaoService {

    private final DiarioArrecadacaoRepository diarioArrecadacaoRepository;
    private final EntidadeServiceImpl entidadeServiceImpl;
    private final TipoOperacaoTceService tipoOperacaoTceService;

    public DiarioArrecadacaoService(DiarioArrecadacaoRepository diarioArrecadacaoRepository,
                                    EntidadeServiceImpl entidadeServiceImpl,
                                    TipoOperacaoTceService tipoOperacaoTceService) {
        this.diarioArrecadacaoRepository = diarioArrecadacaoRepository;
        this.entidadeServiceImpl = entidadeServiceImpl;
        this.tipoOperacaoTceService = tipoOperacaoTceService;
    }

    public List<DiarioArrecadacaoDTO> findAllDiariosArrecadacao(
            Long idEntidade, LocalDate dataInicial, LocalDate dataFinal
    ) {
        final Entidade entidade = findEntidade(idEntidade);
        // The state check runs before the operation type lookup and the query, so an entity
        // outside PR fails without reaching either.
        verifyUnidadeFederacaoPermitida(entidade.getUnidadeFederacao());

        TipoOperacaoTce tipoOperacaoTcePadrao = tipoOperacaoTceService
                .findTipoOperacaoTcePadrao(entidade.getUnidadeFederacao());

        FiltroDiarioArrecadacaoDTO filtroDiario = new FiltroDiarioArrecadacaoDTO();
        filtroDiario.setDataArrecadacaoInicial(dataInicial);
        filtroDiario.setDataArrecadacaoFinal(dataFinal);
        // Buscar apenas lançamentos contabilizados
        filtroDiario.setSituacaoIntegracaoContabil(SituacaoIntegracaoContabil.CONTABILIZADO);

        // No tiposMovimento are added here, so the filter keeps whatever a new instance holds.
        // Every row is converted with the same default operation type.
        return diarioArrecadacaoRepository.findAllDiariosArrecadacao(filtroDiario, entidade.getId())
                .stream()
                .map(consultaDTO -> consultaDTO.toDiarioArrecadacaoDTO(tipoOperacaoTcePadrao))
                .collect(Collectors.toList());
    }

    public List<DiarioArrecadacaoEstornoDTO> findAllDiariosArrecadacaoEstornos(
            Long idEntidade, LocalDate dataInicial, LocalDate dataFinal
    ) {
        final Entidade entidade = findEntidade(idEntidade);
        verifyUnidadeFederacaoPermitida(entidade.getUnidadeFederacao());

        FiltroDiarioArrecadacaoDTO filtroDiario = new FiltroDiarioArrecadacaoDTO();
        filtroDiario.setDataArrecadacaoInicial(dataInicial);
        filtroDiario.setDataArrecadacaoFinal(dataFinal);
        // getTiposMovimento on the new filter must return a mutable, non-null collection, since
        // the two reversal kinds are appended to it. Together with the CONTABILIZADO situation,
        // this limits results to accounted reversals. The conversion here needs no operation type,
        // so none is looked up.
        filtroDiario.getTiposMovimento().addAll(Arrays.asList(
                TipoMovimento.ESTORNO_PAGAMENTO, TipoMovimento.ESTORNO_CREDITO)
        );

        // Buscar apenas lançamentos contabilizados
        filtroDiario.setSituacaoIntegracaoContabil(SituacaoIntegracaoContabil.CONTABILIZADO);

        return diarioArrecadacaoRepository.findAllDiariosArrecadacao(filtroDiario, entidade.getId())
                .stream()
                .map(DiarioArrecadacaoConsultaDTO::toDiarioArrecadacaoEstornoDTO)
                .collect(Collectors.toList());
    }

    /**
     * Unlike the export methods, this uses the caller's filter as given, without forcing
     * CONTABILIZADO. The entity comes from getEntidadePrincipal, which also enforces PR. Page.map
     * keeps the repository's paging metadata while converting each row.
     */
    public Page<DiarioArrecadacaoItemDTO> findDiariosArrecadacao(final FiltroDiarioArrecadacaoDTO filtro, final Pageable pageable) {
        Entidade entidade = getEntidadePrincipal();
        TipoOperacaoTce tipoOperacaoTcePadrao = tipoOperacaoTceService
                .findTipoOperacaoTcePadrao(entidade.getUnidadeFederacao());

        return diarioArrecadacaoRepository.findDiariosArrecadacao(filtro, entidade.getId(), pageable)
                .map(consultaDTO -> DiarioArrecadacaoItemDTO.of(consultaDTO, tipoOperacaoTcePadrao));
    }

    /**
     * Goes through getEntidadePrincipal for the PR check but needs no operation type, so the
     * totals come straight from the repository.
     */
    public TotalizadorDiarioArrecadacaoDTO getTotalizador(final FiltroDiarioArrecadacaoDTO filtro) {
        Entidade entidade = getEntidadePrincipal();
        return diarioArrecadacaoRepository.getTotalizador(filtro, entidade.getId());
    }

    /**
     * The comparison uses equalsIgnoreCase, so "pr" passes. A null uf fails because
     * equalsIgnoreCase(null) is false, and the message then shows "null".
     */
    private void verifyUnidadeFederacaoPermitida(String uf) {
        String ufParana = "PR";
        if (!ufParana.equalsIgnoreCase(uf)) {
            throw new EloValidationException(
                    String.format("Não é possível listar o diário de arrecadação para unidade de federação \"%s\".", uf)
            );
        }
    }

    /**
     * Fails with a validation error when there is no principal entity, then applies the same state
     * check as the export methods.
     */
    private Entidade getEntidadePrincipal() {
        Entidade entidade = entidadeServiceImpl.getEntidadePrincipal()
                .orElseThrow(() -> new EloValidationException("Entidade principal não encontrada."));
        verifyUnidadeFederacaoPermitida(entidade.getUnidadeFederacao());
        return entidade;
    }

    /**
     * An unknown id becomes an EloValidationException whose message includes the id, and this
     * happens before the state check runs.
     */
    private Entidade findEntidade(Long idEntidade) {
        return entidadeServiceImpl.findById(idEntidade).orElseThrow(() -> new EloValidationException(
                String.format("Não foi encontrado entidade com id %d.", idEntidade))
        );
    }
}
