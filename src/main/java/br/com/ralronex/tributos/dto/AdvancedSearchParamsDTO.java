/*
 * Both lists start empty, not null, when the object is built with the default constructor, so
 * callers can add to them at once.
 */
package br.com.ralronex.tributos.dto;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

/**
 * Field-by-field search of cadastros with the chosen facets.
 */
@Data
public class AdvancedSearchParamsDTO {

    private List<AdvancedSearchItemDTO> fields = new ArrayList<>();

    private List<SelectedFacetDTO> facets = new ArrayList<>();
}
