/*
 * Increments a Long that may be null, treating null as zero: null gives 1 and 5 gives 6.
 */
package br.com.ralronex.tributos.util;

import static lombok.AccessLevel.PRIVATE;

import lombok.NoArgsConstructor;

@NoArgsConstructor(access = PRIVATE)
public final class LongUtils {

  public static long incrementAndGet(Long number) {
    if (number == null) {
      return 1;
    }

    return number + 1;
  }

}
