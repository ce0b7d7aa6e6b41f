/*
 * Rewrites RSQL comparison operators in a search string into SQL operators using plain text
 * replacement. The map pairs each RSQL token with its SQL counterpart and is filled once in the
 * static block. replaceOperatorsRsqlToSql then applies the replacements one after another.
 */
package br.com.ralronex.tributos.util;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public final class RsqlOperatorUtils {

  private static final String RSQL_OPERATOR_EQUALS = "==";
  private static final String RSQL_OPERATOR_NOT_EQUALS = "!=";
  private static final String RSQL_OPERATOR_LESS_THAN = "=lt=";
  private static final String RSQL_OPERATOR_LESS_THAN_OR_EQUALS = "=le=";
  private static final String RSQL_OPERATOR_GREATER_THAN = "=gt=";
  private static final String RSQL_OPERATOR_GREATER_THAN_OR_EQUALS = "=ge=";
  private static final String RSQL_OPERATOR_IN = "=in=";
  private static final String RSQL_OPERATOR_NOT_IN = "=out=";

  /**
   * Written only in the static initializer and only read afterwards.
   */
  private static final Map<String, String> SYMBOLS_TRANSLATOR = new HashMap<>();

  static {
    SYMBOLS_TRANSLATOR.put(RSQL_OPERATOR_EQUALS, "=");
    SYMBOLS_TRANSLATOR.put(RSQL_OPERATOR_NOT_EQUALS, "!=");
    SYMBOLS_TRANSLATOR.put(RSQL_OPERATOR_LESS_THAN, "<");
    SYMBOLS_TRANSLATOR.put(RSQL_OPERATOR_LESS_THAN_OR_EQUALS, "<=");
    SYMBOLS_TRANSLATOR.put(RSQL_OPERATOR_GREATER_THAN, ">");
    SYMBOLS_TRANSLATOR.put(RSQL_OPERATOR_GREATER_THAN_OR_EQUALS, ">=");
    // Padded with spaces so that "a=in=(1,2)" becomes "a in (1,2)" and the operator does not run
    // into the operands.
    SYMBOLS_TRANSLATOR.put(RSQL_OPERATOR_IN, " in ");
    SYMBOLS_TRANSLATOR.put(RSQL_OPERATOR_NOT_IN, " not in ");
  }

  private RsqlOperatorUtils() {
  }

  public static String replaceOperatorsRsqlToSql(String search) {
    // Null, empty and whitespace-only input is returned as is.
    if (StringUtils.isBlank(search)) {
      return search;
    }

    // Each replace works on the output of the previous one. Only the operator tokens are
    // rewritten, so separators and values stay as written. Example: "a=ge=5;b==2" becomes
    // "a>=5;b=2".
    return search.replace(RSQL_OPERATOR_EQUALS, SYMBOLS_TRANSLATOR.get(RSQL_OPERATOR_EQUALS))
        .replace(RSQL_OPERATOR_EQUALS, SYMBOLS_TRANSLATOR.get(RSQL_OPERATOR_EQUALS))
        .replace(RSQL_OPERATOR_NOT_EQUALS, SYMBOLS_TRANSLATOR.get(RSQL_OPERATOR_NOT_EQUALS))
        .replace(RSQL_OPERATOR_LESS_THAN, SYMBOLS_TRANSLATOR.get(RSQL_OPERATOR_LESS_THAN))
        .replace(RSQL_OPERATOR_LESS_THAN_OR_EQUALS, SYMBOLS_TRANSLATOR.get(RSQL_OPERATOR_LESS_THAN_OR_EQUALS))
        .replace(RSQL_OPERATOR_GREATER_THAN, SYMBOLS_TRANSLATOR.get(RSQL_OPERATOR_GREATER_THAN))
        .replace(RSQL_OPERATOR_GREATER_THAN_OR_EQUALS, SYMBOLS_TRANSLATOR.get(RSQL_OPERATOR_GREATER_THAN_OR_EQUALS))
        .replace(RSQL_OPERATOR_IN, SYMBOLS_TRANSLATOR.get(RSQL_OPERATOR_IN))
        .replace(RSQL_OPERATOR_NOT_IN, SYMBOLS_TRANSLATOR.get(RSQL_OPERATOR_NOT_IN));
  }

}
