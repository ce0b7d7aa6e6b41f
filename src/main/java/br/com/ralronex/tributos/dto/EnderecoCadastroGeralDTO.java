/*
 * Flat search-result row that joins the cadastro's identification, its owner (pessoa id, name,
 * CPF/CNPJ) and one formatted address string, plus the logical-deletion and overdue flags.
 */
package br.com.ralronex.tributos.dto;

import lombok.Data;

/**
 * A cadastro found by a search: who it belongs to, where it is and whether it has overdue debts.
 */
@Data
public class EnderecoCadastroGeralDTO {

    private Long idCadastro;

    private Long tipoCadastro;

    private String descricaoTipoCadastro;

    private Long cadastroGeral;

    private Long pessoa;

    private String nome;

    private String cnpjCpf;

    private String endereco;

    private Boolean exclusaoLogica;

    private Boolean vencido;
}
