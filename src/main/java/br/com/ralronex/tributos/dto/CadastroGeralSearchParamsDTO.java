/*
 * facets starts empty and search stays null until set, through Lombok @Data setters.
 */
package br.com.ralronex.tributos.dto;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

/**
 * Free-text search of cadastros with the chosen facets.
 */
@Data
public class CadastroGeralSearchParamsDTO {

    private String search;

    private List<SelectedFacetDTO> facets = new ArrayList<>();
}
