/*
 * Request body for changing a person's address, filled from a person DTO and upper-cased in place
 * before it is used.
 */
package br.com.ralronex.tributos.ws.rest.dto.pessoa;

import br.com.ralronex.tributos.dto.PessoaDTO;
import br.com.ralronex.tributos.util.ConvertToUpperCase;

import lombok.Getter;
import lombok.Setter;

/**
 * Body of the address change of a person on the AISE web service.
 */
@Getter
@Setter
public class AlterarEnderecoPessoaRequestDTO {

    private Long pessoa;

    private Long logradouro;

    private Long numero;

    private String complemento;

    private Long bairro;

    private Long cidade;

    private Long cep;

    private String activeFormOrigem;

    /**
     * The person id comes from the argument, not from the DTO. Only the address fields are copied,
     * so activeFormOrigem stays null unless the caller sets it.
     */
    public static AlterarEnderecoPessoaRequestDTO from(Long pessoa, PessoaDTO pessoaDTO) {
        final var dto = new AlterarEnderecoPessoaRequestDTO();
        dto.setPessoa(pessoa);
        dto.setLogradouro(pessoaDTO.getLogradouro());
        dto.setNumero(pessoaDTO.getNumero());
        dto.setComplemento(pessoaDTO.getComplemento());
        dto.setBairro(pessoaDTO.getBairro());
        dto.setCidade(pessoaDTO.getCidade());
        dto.setCep(pessoaDTO.getCep());
        return dto;
    }

    /**
     * Upper-cases this object's text fields in place, so call it after the fields are filled.
     */
    public void convertToUpperCase() {
        ConvertToUpperCase.convert(this);
    }
}
