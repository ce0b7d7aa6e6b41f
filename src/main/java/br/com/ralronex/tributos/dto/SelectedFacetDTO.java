/*
 * Pairs a facet name with its chosen value; Lombok gives both an empty and a full constructor.
 */
package br.com.ralronex.tributos.dto;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A facet value chosen to narrow a search, e.g. tipoCadastro = "IMOBILIARIO".
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class SelectedFacetDTO {

    private String facetName;

    private String facetValue;
}
