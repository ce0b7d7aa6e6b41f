/*
 * Turns a comma-separated list of numbers and numeric ranges, such as "1-3, 7", into a
 * parenthesised OR condition on a given field, in either SQL or an RSQL-like form. Both string
 * builders first call generateFilters(expression), which validates every item and maps it to a
 * FilterDTO. The DTO's between flag then decides whether a range clause or an equality clause is
 * emitted.
 */
package br.com.ralronex.tributos.util;

import static java.util.stream.Collectors.joining;
import static java.util.stream.Collectors.toList;

import br.com.ralronex.tributos.dto.FilterDTO;
import br.com.ralronex.tributos.exception.GenerateMultiValueFilterException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public final class MultiValueFilter {
    /**
     * Accepts one unsigned integer, or two unsigned integers joined by a single hyphen. Signs,
     * decimals and inner spaces fail.
     */
    public static final String FILTER_VALID_REGEX = "^(\\d+-\\d+|\\d+)$";
    public static final String FILTER_BETWEEN_REGEX = "^\\d+-\\d+$";

    private MultiValueFilter() {
    }

    public static String generateFilters(String expression, String field) {
        List<FilterDTO> filters = generateFilters(expression);

        // A blank expression yields an empty string rather than "()", so callers can leave the
        // condition out.
        if (filters.isEmpty()) {
            return "";
        }

        String generatedFilters = filters.stream().map(filter -> {
            if (Boolean.TRUE.equals(filter.getIsBetween())) {
                // The field name is inserted exactly as given. A range item becomes "field between
                // value and finalValue" and a single item becomes "field = value", and all items
                // are OR-joined inside one pair of parentheses.
                return String.format("%s between %s and %s", field, filter.getValue(), filter.getFinalValue());
            }

            return String.format("%s = %s", field, filter.getValue());

        }).collect(joining(" or "));

        return String.format("(%s)", generatedFilters);
    }

    public static String generateFiltersRsql(String expression, String field) {
        List<FilterDTO> filters = generateFilters(expression);

        if (filters.isEmpty()) {
            return "";
        }

        String generatedFilters = filters.stream().map(filter -> {
            if (Boolean.TRUE.equals(filter.getIsBetween())) {
                // Same shape as the SQL form, but uses == for single items and an inclusive >= /
                // <= pair in place of between.
                return String.format("(%s >= %s and %s <= %s)", field, filter.getValue(), field, filter.getFinalValue());
            }

            return String.format("%s == %s", field, filter.getValue());

        }).collect(joining(" or "));

        return String.format("(%s)", generatedFilters);
    }

    public static List<FilterDTO> generateFilters(String expression) {
        if (StringUtils.isBlank(expression)) {
            return new ArrayList<>();
        }

        // Items are trimmed after splitting, so "1-3 , 7" is accepted. An empty item, as in
        // "1,,2", fails the pattern and is reported.
        String[] filters = expression.split(",");

        // Validate filters
        List<String> errors = Arrays.stream(filters).map(String::trim)
                .filter(expressionTrim -> !expressionTrim.matches(FILTER_VALID_REGEX))
                .collect(toList());

        if (!errors.isEmpty()) {
            // All invalid items are collected and reported together, comma-joined, in a single
            // exception.
            String invalidFilters = String.join(",", errors);
            throw GenerateMultiValueFilterException.invalidFilters(invalidFilters);
        }

        return Arrays.stream(filters)
                .map(String::trim)
                .filter(expressionTrim -> expressionTrim.matches(FILTER_VALID_REGEX))
                .map(FilterDTO::of)
                .collect(toList());
    }

}
