/*
 * Lombok @Data gives this name and value pair getters, setters, equals, hashCode and toString.
 */
package br.com.ralronex.tributos.dto;

import lombok.Data;

/**
 * A field of the cadastro index (e.g. "pessoa.nome") and the value it must match.
 */
@Data
public class AdvancedSearchItemDTO {

    private String name;

    private String value;
}
