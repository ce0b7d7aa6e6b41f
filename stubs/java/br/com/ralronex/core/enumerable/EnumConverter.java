// Stand-in for the maker's core library (not served by any registry): an enum that carries a code.
package br.com.ralronex.core.enumerable;

/**
 * An enum whose constants are identified by a code (the value stored or sent) instead of their name.
 */
public interface EnumConverter<E extends Enum<E>, V> {

    V getValue();
}
