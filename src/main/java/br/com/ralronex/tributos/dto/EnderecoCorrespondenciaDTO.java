/*
 * Mailing address holder with the full eight-argument constructor from Lombok and a seven-argument
 * constructor that delegates to it.
 */
package br.com.ralronex.tributos.dto;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Mailing address: street (with its type's abbreviation), number, complement, district, city, state and CEP.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class EnderecoCorrespondenciaDTO {

    private String tipoLogradouro;

    private String logradouro;

    private Long numero;

    private String complemento;

    private String bairro;

    private String cidade;

    private String unidadeFederacao;

    private Long cep;

    /**
     * Address with no state (a cadastro geral's own address has none).
     */
    public EnderecoCorrespondenciaDTO(String tipoLogradouro, String logradouro, Long numero, String complemento,
                                      String bairro, String cidade, Long cep) {
        // Passes null in the seventh position, which is unidadeFederacao only because the
        // all-arguments constructor follows the field order; reordering the fields would shift the
        // null to another field.
        this(tipoLogradouro, logradouro, numero, complemento, bairro, cidade, null, cep);
    }
}
