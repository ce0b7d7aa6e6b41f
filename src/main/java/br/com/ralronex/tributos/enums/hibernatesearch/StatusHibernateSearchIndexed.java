/*
 * Three run states with no fields.
 */
package br.com.ralronex.tributos.enums.hibernatesearch;

/**
 * State of one indexing run, stored by name in hibernatesearchlock.status.
 */
public enum StatusHibernateSearchIndexed {

    /**
     * The states are stored by name, so renaming a constant leaves stored rows that valueOf can no
     * longer read.
     */
    EXECUTANDO,
    FINALIZADO,
    ERRO
}
