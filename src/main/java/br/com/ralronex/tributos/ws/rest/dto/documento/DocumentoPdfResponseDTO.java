/*
 * Holds a single text field, filled through its setter when the answer is read.
 */
package br.com.ralronex.tributos.ws.rest.dto.documento;

import lombok.Getter;
import lombok.Setter;

/**
 * Address where the printed PDF is downloaded.
 */
@Getter
@Setter
public class DocumentoPdfResponseDTO {

    private String url;
}
