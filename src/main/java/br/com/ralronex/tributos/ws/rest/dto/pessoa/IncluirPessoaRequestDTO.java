/*
 * Holds the name, document, person type and address codes of a new person, sent as the request
 * body.
 */
package br.com.ralronex.tributos.ws.rest.dto.pessoa;

import br.com.ralronex.tributos.util.ConvertToUpperCase;

import lombok.Getter;
import lombok.Setter;

/**
 * Body of the creation of a person on the AISE web service.
 */
@Getter
@Setter
public class IncluirPessoaRequestDTO {

    private String nome;

    private String cnpjCpf;

    /**
     * F (natural) or J (legal).
     */
    private String tipoPessoa;

    private Long logradouro;

    private Long numero;

    private String complemento;

    private Long bairro;

    private Long cidade;

    private Long cep;

    /**
     * Upper-cases the text fields in place, the same way; run it once every field is set.
     */
    public void convertToUpperCase() {
        ConvertToUpperCase.convert(this);
    }
}
