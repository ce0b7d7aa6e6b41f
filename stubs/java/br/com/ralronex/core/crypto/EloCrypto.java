// Stand-in for the maker's core library (not served by any registry): random number source.
package br.com.ralronex.core.crypto;

import java.security.SecureRandom;

public final class EloCrypto {

    private static final SecureRandom RANDOM = new SecureRandom();

    private EloCrypto() {
    }

    /**
     * A new non-negative random number on every call, from a cryptographically strong generator.
     */
    public static long getNumeroDaSorte() {
        return RANDOM.nextLong() & Long.MAX_VALUE;
    }
}
