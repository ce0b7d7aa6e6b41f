/*
 * Holds only the person's code, with Lombok @Data accessors and equality.
 */
package br.com.ralronex.tributos.dto;

import lombok.Data;

/**
 * A person attended at the desk.
 */
@Data
public class AtendimentoPessoaDTO {

    private Long codigoPessoa;
}
