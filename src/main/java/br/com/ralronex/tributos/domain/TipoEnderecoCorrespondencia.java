package br.com.ralronex.tributos.domain;

/**
 * Kind of correspondence address passed to the address lookup. No caller names a constant yet.
 */
public enum TipoEnderecoCorrespondencia {
}
