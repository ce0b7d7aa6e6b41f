package br.com.ralronex.tributos.util;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.Objects;

/**
 * Date helpers. The "Delphi" spans follow the legacy system's MonthsBetween/YearsBetween: whole
 * months of 30.4375 days and whole years of 365.25 days between the two dates, in either order.
 */
public final class DateUtils {

    private static final DateTimeFormatter FORMATO_BRASILEIRO = DateTimeFormatter.ofPattern("dd/MM/yyyy");

    private static final double DIAS_POR_MES = 30.4375;

    private static final double DIAS_POR_ANO = 365.25;

    private DateUtils() {
    }

    public static String localDateToStringFormatoBrasileiro(LocalDate data) {
        return Objects.isNull(data) ? null : data.format(FORMATO_BRASILEIRO);
    }

    /**
     * Reads an ISO date (yyyy-MM-dd), the form dates are stored in as text.
     */
    public static LocalDate stringToLocalDate(String data) {
        return Objects.isNull(data) ? null : LocalDate.parse(data);
    }

    public static Long monthsBetweenDelphi(LocalDate inicio, LocalDate fim) {
        return (long) Math.floor(Math.abs(ChronoUnit.DAYS.between(inicio, fim)) / DIAS_POR_MES);
    }

    public static Long yearsBetweenDelphi(LocalDate inicio, LocalDate fim) {
        return (long) Math.floor(Math.abs(ChronoUnit.DAYS.between(inicio, fim)) / DIAS_POR_ANO);
    }
}
