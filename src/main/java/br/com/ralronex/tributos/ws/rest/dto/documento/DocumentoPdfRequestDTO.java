/*
 * Holds three numbers, set together by one constructor call and exposed only through getters, that
 * form the print request for one document.
 */
package br.com.ralronex.tributos.ws.rest.dto.documento;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * Identifies the issued document whose PDF the AISE web service prints.
 */
@Getter
@AllArgsConstructor
public class DocumentoPdfRequestDTO {

    private Long documento;

    private Long tipoDocumento;

    private Long exercicio;
}
