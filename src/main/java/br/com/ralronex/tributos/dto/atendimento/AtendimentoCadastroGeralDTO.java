/*
 * Holds the cadastro's id and its person's id; the person id may be null.
 */
package br.com.ralronex.tributos.dto.atendimento;

import lombok.Data;

/**
 * The cadastro of an attendance and its person.
 */
@Data
public class AtendimentoCadastroGeralDTO {

    private Long idCadastro;

    private Long codigoPessoa;
}
