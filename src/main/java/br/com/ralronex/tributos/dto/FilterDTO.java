/*
 * Parses one filter term into a single value or an inclusive range, kept in immutable fields.
 */
package br.com.ralronex.tributos.dto;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * One term of a multi-value filter: a single value ("12") or an inclusive range ("10-20").
 */
@Getter
@AllArgsConstructor
public class FilterDTO {

    private final Long value;
    private final Long finalValue;
    private final Boolean isBetween;

    /**
     * Splits on every hyphen. "10-20" gives value 10, finalValue 20 and isBetween true; "12" gives
     * value 12 and false. "1-2-3" reaches Long.valueOf whole and throws NumberFormatException, and
     * so does "-5", whose first part is empty.
     */
    public static FilterDTO of(String expression) {
        String[] limits = expression.split("-");
        if (limits.length == 2) {
            return new FilterDTO(Long.valueOf(limits[0]), Long.valueOf(limits[1]), Boolean.TRUE);
        }
        return new FilterDTO(Long.valueOf(expression), null, Boolean.FALSE);
    }
}
