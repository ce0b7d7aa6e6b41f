// Stand-in for the maker's core library (not served by any registry): month boundaries.
package br.com.ralronex.core.utils;

import java.time.LocalDate;
import java.time.YearMonth;

public final class DateUtils {

    private DateUtils() {
    }

    public static LocalDate firstDayOfMonth(int month, int year) {
        return YearMonth.of(year, month).atDay(1);
    }

    public static LocalDate lastDayOfMonth(int month, int year) {
        return YearMonth.of(year, month).atEndOfMonth();
    }
}
