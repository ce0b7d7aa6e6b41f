/*
 * Holds one search facet entry: the facet's name, one value, the hit count for that value and
 * whether the user picked it.
 */
package br.com.ralronex.tributos.dto;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A facet value found by a search, with how many hits have it and whether it is chosen.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class FacetDTO {

    private String facetName;

    private String facetValue;

    private Integer count;

    private Boolean selected;
}
