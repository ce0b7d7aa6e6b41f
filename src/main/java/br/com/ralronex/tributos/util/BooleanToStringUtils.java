/*
 * Turns a boolean into its one-letter flag text, through a static helper that cannot be
 * instantiated.
 */
package br.com.ralronex.tributos.util;

public final class BooleanToStringUtils {

    private BooleanToStringUtils() {
    }

    /**
     * "S" for true and "N" for false, the flags the database and the bank services use.
     */
    public static String getBooleanAsString(boolean valor) {
        return valor ? "S" : "N";
    }
}
