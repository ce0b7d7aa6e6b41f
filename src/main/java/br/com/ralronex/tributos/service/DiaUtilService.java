/*
 * Stateless day counting for late charges, which chooses calendar or business days by the multa
 * type.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.tributos.domain.Feriado;
import br.com.ralronex.tributos.domain.MultaDiasCorrecao;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.stereotype.Service;

/**
 * Counting of days late.
 */
@Service
public class DiaUtilService {

    /**
     * Days after the due date up to the limit date: calendar days, or business days (no Saturday,
     * Sunday or holiday) for DIAS_UTEIS. A limit not after the due date gives zero.
     */
    public Long countDiasAtraso(LocalDate dataVencimento, LocalDate dataLimite, MultaDiasCorrecao tipoMulta, List<Feriado> feriados) {
        // An equal date or a limit before the due date gives 0.
        if (!dataLimite.isAfter(dataVencimento)) {
            return 0L;
        }
        // Any other type, including null, counts calendar days: due on the 10th with a limit on
        // the 15th gives 5.
        if (!MultaDiasCorrecao.DIAS_UTEIS.equals(tipoMulta)) {
            return ChronoUnit.DAYS.between(dataVencimento, dataLimite);
        }
        // A set makes each holiday check constant-time. A null holiday list and null holiday dates
        // are ignored.
        Set<LocalDate> diasFeriado = Objects.isNull(feriados) ? Set.of()
                : feriados.stream().map(Feriado::getData).filter(Objects::nonNull).collect(Collectors.toSet());
        // Counts from the day after the due date through the limit date inclusive, which is why
        // plusDays(1) is needed since datesUntil excludes its end. Due on a Friday with the limit
        // the next Tuesday drops Saturday and Sunday and gives 2, or 1 if Monday is a holiday. A
        // holiday falling on a weekend is not subtracted twice.
        return dataVencimento.plusDays(1).datesUntil(dataLimite.plusDays(1))
                .filter(dia -> dia.getDayOfWeek() != DayOfWeek.SATURDAY && dia.getDayOfWeek() != DayOfWeek.SUNDAY)
                .filter(dia -> !diasFeriado.contains(dia))
                .count();
    }
}
