/*
 * Tracks the situação of each day's movement for the entidade principal taken from the context,
 * keyed by entidade and date. verificaSituacaoParaIntegracaoContabil is called first to load or
 * create the days and refuse any already integrated. integrarData then marks them INTEGRADO, and
 * reverterIntegracaoData sets a single day back to TRIBUTACAO.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.MovimentacaoDiariaId;
import br.com.ralronex.tributos.domain.movimentacaodiaria.MovimentacaoDiaria;
import br.com.ralronex.tributos.domain.movimentacaodiaria.SituacaoMovimentacaoDiaria;
import br.com.ralronex.tributos.util.DateUtils;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import lombok.RequiredArgsConstructor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * The movement days of the main entidade (TRIBMOVIMENTACAODIARIA): a day is in TRIBUTACAO while
 * money may still be moved on it, and INTEGRADO once it was sent to accounting.
 */
@Service
@RequiredArgsConstructor
public class MovimentacaoDiariaService extends CrudService<MovimentacaoDiaria, MovimentacaoDiariaId> {

    private static final Logger LOGGER = LoggerFactory.getLogger(MovimentacaoDiariaService.class);

    private final ContextService contextService;

    /**
     * The movement of each day to integrate; a day with none so far is opened (TRIBUTACAO). A day
     * already integrated stops the whole request. It opens no transaction of its own, so that
     * stop leaves the caller's transaction usable.
     */
    public List<MovimentacaoDiaria> verificaSituacaoParaIntegracaoContabil(List<LocalDate> datas, String userAise) {
        Long entidade = contextService.getEntidadePrincipal();
        List<MovimentacaoDiaria> movimentacoes = new ArrayList<>();
        for (LocalDate data : datas) {
            // An existing day is kept with its situação as it is; only a day with no row is
            // created in TRIBUTACAO.
            MovimentacaoDiaria movimentacao = findById(id(entidade, data)).orElseGet(() -> nova(entidade, data));
            // Thrown at the first integrated day in the list; saving happens only after the loop,
            // so no day of the request is saved, not even new ones before it.
            if (SituacaoMovimentacaoDiaria.INTEGRADO.equals(movimentacao.getSituacao())) {
                throw new EloValidationException(String.format("A movimentação do dia %s já foi integrada à contabilidade.",
                        DateUtils.localDateToStringFormatoBrasileiro(data)));
            }
            movimentacoes.add(movimentacao);
        }
        LOGGER.info("Integração contábil dos dias {} solicitada pelo usuário {}.", datas, userAise);
        // Days are saved together only after every date passed the check; the saved instances are
        // returned to be handed to integrarData.
        return getCrudRepository().saveAll(movimentacoes);
    }

    @Transactional
    public void integrarData(List<MovimentacaoDiaria> movimentacoesDiarias) {
        updateSituacaoMovimentacoesDiarias(movimentacoesDiarias, SituacaoMovimentacaoDiaria.INTEGRADO);
    }

    @Transactional
    public void updateSituacaoMovimentacoesDiarias(List<MovimentacaoDiaria> movimentacoesDiarias, SituacaoMovimentacaoDiaria situacao) {
        // All situações change and are saved in one transaction, so either every day of the list
        // takes the new situação or none does.
        movimentacoesDiarias.forEach(movimentacao -> movimentacao.setSituacao(situacao));
        getCrudRepository().saveAll(movimentacoesDiarias);
    }

    /**
     * The day is open again (TRIBUTACAO) after accounting reversed what was sent of it; a day with
     * no movement is left as it is.
     */
    @Transactional
    public void reverterIntegracaoData(LocalDate data) {
        findById(id(contextService.getEntidadePrincipal(), data))
                .filter(movimentacao -> Objects.nonNull(movimentacao.getSituacao()))
                .ifPresent(movimentacao -> {
                    movimentacao.setSituacao(SituacaoMovimentacaoDiaria.TRIBUTACAO);
                    getCrudRepository().save(movimentacao);
                });
    }

    private static MovimentacaoDiaria nova(Long entidade, LocalDate data) {
        MovimentacaoDiaria movimentacao = new MovimentacaoDiaria();
        movimentacao.setId(id(entidade, data));
        movimentacao.setSituacao(SituacaoMovimentacaoDiaria.TRIBUTACAO);
        return movimentacao;
    }

    private static MovimentacaoDiariaId id(Long entidade, LocalDate data) {
        // The key is the pair of entidade and date, so nova and findById address the same row for
        // a day.
        MovimentacaoDiariaId id = new MovimentacaoDiariaId();
        id.setEntidade(entidade);
        id.setData(data);
        return id;
    }
}
