/*
 * Three cadastro kinds with no fields.
 */
package br.com.ralronex.tributos.enums.hibernatesearch;

/**
 * Kind of cadastro an indexing run covers, stored by name in hibernatesearchlock.tipo.
 */
public enum TipoCadastroIndexacao {

    /**
     * The kinds are stored by name, so any rename must also change the stored rows.
     */
    IMOBILIARIO,
    MOBILIARIO,
    AVULSO
}
