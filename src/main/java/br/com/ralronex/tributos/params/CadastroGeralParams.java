package br.com.ralronex.tributos.params;

/**
 * Query parameters naming a cadastro geral for the external debit listings.
 * Named only in the signatures of a service interface with no implementation in this program, so
 * it has no members yet.
 */
public class CadastroGeralParams {
}
