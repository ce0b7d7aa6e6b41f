package br.com.ralronex.tributos.util;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.Objects;

public final class DateUtils {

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
}
