/*
 * Immutable pair built only through the static factory from(id, url); it has getters but no
 * setters.
 */
package br.com.ralronex.tributos.dto;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * A printed document: its id and the URL its PDF is downloaded from.
 */
@Getter
@AllArgsConstructor(staticName = "from")
public class ImpressaoDTO {

    private Long id;

    private String url;
}
