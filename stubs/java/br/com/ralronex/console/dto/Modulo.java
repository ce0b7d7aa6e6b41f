// Stand-in for the maker's console library (not served by any registry): product modules, with the key
// that prefixes their stored files.
package br.com.ralronex.console.dto;

public enum Modulo {
    OXY_TRIBUTOS("oxy_tributos");

    private final String key;

    Modulo(String key) {
        this.key = key;
    }

    /**
     * First segment of the storage path of this module's files, e.g. "oxy_tributos/<uuid>".
     */
    public String getKey() {
        return key;
    }
}
