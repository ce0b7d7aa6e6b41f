/*
 * Converts between java.util.Date, LocalDate and text, turning null into null, and counts whole
 * months or years between two dates from their difference in days. Conversions to and from Date
 * use the JVM default time zone, so both directions must run under the same zone for a date to
 * come back unchanged.
 */
package br.com.ralronex.tributos.util;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.Date;
import java.util.Objects;

public final class DateUtils {

    /**
     * Two-digit day and month, then a four-digit year, separated by slashes.
     */
    private static final DateTimeFormatter FORMATO_BRASILEIRO = DateTimeFormatter.ofPattern("dd/MM/yyyy");

    /**
     * Exactly DIAS_POR_ANO divided by twelve, so months and years are counted from the same
     * average.
     */
    private static final double DIAS_POR_MES = 30.4375;

    private static final double DIAS_POR_ANO = 365.25;

    private DateUtils() {
    }

    /**
     * Null gives null. A java.sql.Date (whose toInstant throws) is converted through its own
     * toLocalDate.
     */
    public static LocalDate dateToLocalDate(Date date) {
        if (Objects.isNull(date)) {
            return null;
        }
        if (date instanceof java.sql.Date) {
            return ((java.sql.Date) date).toLocalDate();
        }
        return date.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
    }

    public static Date localDateToDate(LocalDate localDate) {
        if (Objects.isNull(localDate)) {
            return null;
        }
        return Date.from(localDate.atStartOfDay(ZoneId.systemDefault()).toInstant());
    }

    /**
     * ISO yyyy-MM-dd, the form SQL date literals take.
     */
    public static String localDateToString(LocalDate localDate) {
        return Objects.isNull(localDate) ? null : localDate.format(DateTimeFormatter.ISO_LOCAL_DATE);
    }

    public static String localDateToStringFormatoBrasileiro(LocalDate data) {
        return Objects.isNull(data) ? null : data.format(FORMATO_BRASILEIRO);
    }

    /**
     * Reads an ISO date (yyyy-MM-dd), the form dates are stored in as text.
     */
    public static LocalDate stringToLocalDate(String data) {
        // Any other form, such as dd/MM/yyyy, throws DateTimeParseException.
        return Objects.isNull(data) ? null : LocalDate.parse(data);
    }

    public static Long monthsBetweenDelphi(LocalDate inicio, LocalDate fim) {
        // The absolute day count means the order of the arguments does not matter. For 61 days, 61
        // / 30.4375 = 2.004, so the result is 2 months. A null date throws NullPointerException.
        return (long) Math.floor(Math.abs(ChronoUnit.DAYS.between(inicio, fim)) / DIAS_POR_MES);
    }

    public static Long yearsBetweenDelphi(LocalDate inicio, LocalDate fim) {
        return (long) Math.floor(Math.abs(ChronoUnit.DAYS.between(inicio, fim)) / DIAS_POR_ANO);
    }
}
