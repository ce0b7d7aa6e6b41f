/*
 * Carries the values sent to change a person's document and address; logradouro, numero, bairro,
 * cidade and cep are held as Long values, not text.
 */
package br.com.ralronex.tributos.dto;

import java.time.LocalDate;

import lombok.Data;

/**
 * Identity document and address of a person, as informed to change them.
 */
@Data
public class PessoaDTO {

    private String cnpjCpf;

    private String rg;

    private String rgOrgaoEmissor;

    private String rgUf;

    private LocalDate rgDataEmissao;

    private Long logradouro;

    private Long numero;

    private String complemento;

    private Long bairro;

    private Long cidade;

    private Long cep;

    /**
     * Screen of the legacy system the change is recorded as made from.
     */
    private String activeFormOrigem;
}
