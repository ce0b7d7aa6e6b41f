package br.com.ralronex.tributos.dto.atendimento;

import br.com.ralronex.tributos.dto.AtendimentoPessoaDTO;

import lombok.Data;

/**
 * A desk attendance: the cadastro attended and, when chosen, the taxpayer attended.
 */
@Data
public class AtendimentoDTO {

    private AtendimentoCadastroGeralDTO cadastroGeral;

    private AtendimentoPessoaDTO contribuinte;
}
