/*
 * Guards the dates on which money is moved. validaMesEDia refuses a date whose month or day is
 * closed, and verificaMovimentacaoDiaria also opens the day's record when none exists. Months are
 * checked through ExercicioMesService and days by loading MovimentacaoDiaria directly from the
 * EntityManager; both methods share validaDiaAberto for the day rule.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.domain.ExercicioMesId;
import br.com.ralronex.tributos.domain.MovimentacaoDiariaId;
import br.com.ralronex.tributos.domain.movimentacaodiaria.MovimentacaoDiaria;
import br.com.ralronex.tributos.domain.movimentacaodiaria.SituacaoMovimentacaoDiaria;
import br.com.ralronex.tributos.util.DateUtils;

import java.time.LocalDate;
import java.util.Objects;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Whether money may still be moved on a date. A month is closed when it is registered in
 * TRIBEXERCICIOMES for the entidade; a day is closed once its movement was integrated into
 * accounting (MovimentacaoDiaria INTEGRADO).
 */
@Service
@RequiredArgsConstructor
public class ValidaDataMovimentacaoService {

    private final ExercicioMesService exercicioMesService;

    @PersistenceContext
    private EntityManager entityManager;

    @Transactional(readOnly = true)
    public void validaMesEDia(Long entidade, LocalDate data) {
        // A null date is refused before any lookup, since the month key is built from it.
        if (Objects.isNull(data)) {
            throw new EloValidationException("A data de movimentação é obrigatória.");
        }
        // The month key is the entidade plus the date's year and month; for example, a date in
        // month 3 of year Y gives exercício Y and mês 3.
        ExercicioMesId mes = new ExercicioMesId();
        mes.setEntidade(entidade);
        mes.setExercicio((long) data.getYear());
        mes.setMes((long) data.getMonthValue());
        // The presence of the row alone closes the month; none of its fields are read.
        if (exercicioMesService.findById(mes).isPresent()) {
            throw new EloValidationException(String.format("O mês %02d/%d está fechado para movimentação.",
                    data.getMonthValue(), data.getYear()));
        }
        // A missing day comes back null and passes the check; unlike verificaMovimentacaoDiaria,
        // nothing is persisted here.
        MovimentacaoDiaria dia = entityManager.find(MovimentacaoDiaria.class, movimentacaoDiariaId(entidade, data));
        validaDiaAberto(dia, data);
    }

    /**
     * The day must not be integrated yet; a day with no movement so far is opened (TRIBUTACAO).
     */
    @Transactional
    public void verificaMovimentacaoDiaria(MovimentacaoDiariaId id) {
        MovimentacaoDiaria dia = entityManager.find(MovimentacaoDiaria.class, id);
        // A day with no movement before is persisted as TRIBUTACAO inside this transaction, so
        // later calls find it, and only an INTEGRADO day is refused.
        if (Objects.isNull(dia)) {
            MovimentacaoDiaria novo = new MovimentacaoDiaria();
            novo.setId(id);
            novo.setSituacao(SituacaoMovimentacaoDiaria.TRIBUTACAO);
            entityManager.persist(novo);
            return;
        }
        validaDiaAberto(dia, id.getData());
    }

    private static void validaDiaAberto(MovimentacaoDiaria dia, LocalDate data) {
        if (Objects.nonNull(dia) && SituacaoMovimentacaoDiaria.INTEGRADO.equals(dia.getSituacao())) {
            throw new EloValidationException(String.format("A movimentação do dia %s já foi integrada à contabilidade.",
                    DateUtils.localDateToStringFormatoBrasileiro(data)));
        }
    }

    private static MovimentacaoDiariaId movimentacaoDiariaId(Long entidade, LocalDate data) {
        MovimentacaoDiariaId id = new MovimentacaoDiariaId();
        id.setEntidade(entidade);
        id.setData(data);
        return id;
    }
}
