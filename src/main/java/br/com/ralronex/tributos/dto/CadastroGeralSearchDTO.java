/*
 * facets starts as an empty list, while the cadastros page stays null until a result page is set.
 */
package br.com.ralronex.tributos.dto;

import java.util.ArrayList;
import java.util.List;

import org.springframework.data.domain.Page;

import lombok.Data;

/**
 * A page of cadastros found and the facet values of all the hits.
 */
@Data
public class CadastroGeralSearchDTO {

    private List<FacetDTO> facets = new ArrayList<>();

    private Page<EnderecoCadastroGeralDTO> cadastros;
}
