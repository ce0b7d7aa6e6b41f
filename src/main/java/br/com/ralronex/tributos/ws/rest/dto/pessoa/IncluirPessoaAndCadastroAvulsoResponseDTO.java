/*
 * Flattens a saved cadastro and its person into plain ids, a name, a document and a type code for
 * the answer.
 */
package br.com.ralronex.tributos.ws.rest.dto.pessoa;

import br.com.ralronex.tributos.domain.CadastroGeral;

import lombok.Getter;
import lombok.Setter;

/**
 * Answer of the creation of a person with its AVULSO cadastro: the person and the cadastro (id and
 * number) debts can be launched on.
 */
@Getter
@Setter
public class IncluirPessoaAndCadastroAvulsoResponseDTO {

    private Long pessoa;

    private String nome;

    private String cnpjCpf;

    private Long idCadastroGeral;

    private Long tipoCadastro;

    private Long cadastroGeral;

    /**
     * The cadastro's person and type must be non-null, or this throws NullPointerException. The
     * type is stored as its getValue code, and idCadastroGeral and cadastroGeral come from
     * different getters.
     */
    public static IncluirPessoaAndCadastroAvulsoResponseDTO of(CadastroGeral cadastroAvulso) {
        IncluirPessoaAndCadastroAvulsoResponseDTO dto = new IncluirPessoaAndCadastroAvulsoResponseDTO();
        dto.setPessoa(cadastroAvulso.getPessoa().getId());
        dto.setNome(cadastroAvulso.getPessoa().getNome());
        dto.setCnpjCpf(cadastroAvulso.getPessoa().getCnpjCpf());
        dto.setIdCadastroGeral(cadastroAvulso.getId());
        dto.setTipoCadastro(cadastroAvulso.getTipoCadastro().getValue());
        dto.setCadastroGeral(cadastroAvulso.getCadastroGeral());
        return dto;
    }
}
