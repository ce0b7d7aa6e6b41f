package br.com.ralronex.tributos.ws.rest.dto.pessoa;

import lombok.Getter;
import lombok.Setter;

/**
 * Answer of the creation of a person: the id of the new person.
 */
@Getter
@Setter
public class IncluirPessoaResponseDTO {

    private Long pessoa;
}
